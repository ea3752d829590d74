/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.WorkspaceClient;

/** A recording/editing session: its options, assets, JSON support and project workspace. */
public abstract class VideoSessionClient {

    public abstract ProjectOptions getProjectOptions();

    public abstract VideoSessionCreateInfo getCreateInfo();

    public abstract JSONSupport getJSONSupport();

    public abstract AssetRepository getAssetRepository();

    public abstract PageNavigator getPageNavigator();

    public abstract WorkspaceClient createWorkspace(Context context);
}
