package cn.sybedor.android.imagemerge;

/** Told which copies of the same photos were picked for merging. */
public interface MergeScanListener {

    void onScanFinished(ScanResult scanResult);
}
