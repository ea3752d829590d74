/*
 * Checked exception that prepare throws when the encoder cannot be created, configured or started.
 */
package com.sensetime.stmobile.recoder.recoder.encoder;

/**
 * <pre>
 *   没有可用硬编码
 *   创建硬编码失败
 * </pre>
 */
public class MediaVideoCodecPrepareException extends Exception {
  public MediaVideoCodecPrepareException(String msg){
    super(msg);
  }
}
