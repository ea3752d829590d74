package cn.sybedor.android.sdk.model;

/**
 * A result the cloud API returns for a request (as opposed to the data it lists).
 */
public interface KscResult {
}
