/*
 * Data provider that adds nothing to BaseDataProvider.
 */
package cn.sybedor.android;

import cn.sybedor.android.provider.BaseDataProvider;

public class KpDataProvider extends BaseDataProvider
{
}
