package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.UseHttps;

/**
 * 功能说明：user module请求的base，使用https
 */

@UseHttps
public class UserRequestBase<T> extends ShortVideoRequestBase<T> {

}
