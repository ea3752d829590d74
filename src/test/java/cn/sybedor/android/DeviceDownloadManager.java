package cn.sybedor.android;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for parts of the device (Robolectric's DownloadManager does not download): its download
 * service fetches a request's address at once into the request's destination, marks the download
 * successful (failed when the fetch fails) and sends DownloadManager.ACTION_DOWNLOAD_COMPLETE as the
 * system does, ids counting from 1 as the download provider's rows; what its package parser reports
 * of a downloaded package, its signer (read with the JDK's jar verification), goes to the package
 * manager. {@link #installApp} makes the device report the app as signed with the app's key.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager {

    /** The downloads by id - 1: the file and the status. */
    private static final List<Object[]> downloads = new ArrayList<>();

    /** The device as new: no downloads. */
    public static void reset() {
        downloads.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        File file = new File(shadow.getDestination().getPath());
        int status = DownloadManager.STATUS_SUCCESSFUL;
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            reportSigner(file);
        } catch (Exception e) {
            status = DownloadManager.STATUS_FAILED;
        }
        downloads.add(new Object[] {file, status});
        long id = downloads.size();
        Context context = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        return id;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_LOCAL_URI});
        for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()) {
            if (id >= 1 && id <= downloads.size()) {
                Object[] download = downloads.get((int) id - 1);
                cursor.addRow(new Object[] {id, download[1], Uri.fromFile((File) download[0]).toString()});
            }
        }
        return cursor;
    }

    /** The first signer of a signed package, as the package parser reports it; none for another file. */
    private static void reportSigner(File file) throws Exception {
        try (JarFile jar = new JarFile(file, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                if (entry.getCodeSigners() != null) {
                    PackageInfo info = new PackageInfo();
                    info.signatures = new Signature[] {new Signature(
                            entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded())};
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
                    return;
                }
            }
        }
    }

    /** The device holds the app signed with the key ALIAS of the PKCS12 store KEYS (password "changeit"). */
    public static void installApp(File keys, String alias) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        Certificate certificate = store.getCertificate(alias);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(certificate.getEncoded())};
    }
}
