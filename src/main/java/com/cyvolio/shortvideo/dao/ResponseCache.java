/*
 * Plain entity for one cached response: JSON text stored under a cache key, with a timestamp and a
 * row id, which ResponseCacheDao writes and reads column by column.
 */
package com.cyvolio.shortvideo.dao;

public class ResponseCache {

  /**
   * Boxed so it can stay null until the row is inserted; the DAO then leaves that column unbound
   * and later copies the new row id back.
   */
  private Long id;

  private String cacheKey;
  private String responseJson;
  private long timestamp;

  public ResponseCache() {
  }

  public ResponseCache(Long id, String cacheKey, String responseJson, long timestamp) {
    this.id = id;
    this.cacheKey = cacheKey;
    this.responseJson = responseJson;
    this.timestamp = timestamp;
  }

  public Long getId() {
    return id;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }

  public String getCacheKey() {
    return cacheKey;
  }

  public void setResponseJson(String responseJson) {
    this.responseJson = responseJson;
  }

  public String getResponseJson() {
    return responseJson;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
