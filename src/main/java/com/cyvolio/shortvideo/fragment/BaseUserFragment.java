/*
 * Base for user list screens. It inflates fragment_user_select without a toolbar, binds the
 * RefreshListView and EmptyView, reads the launch type from the arguments, and offers a helper
 * that ends any refresh or load-more in progress.
 */
package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

/**
 * 用户列表Fragment的基类
 */
public class BaseUserFragment extends BaseFragment {
  protected final int pageSize = 20;
  protected RefreshListView listView;
  protected EmptyView emptyView;
  protected boolean isRefreshing;
  protected String filterKeyword;
  protected String launchType;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_user_select;
  }

  @Override
  protected boolean hasToolbar() {
    return false;
  }

  @Override
  protected void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstance) {
    listView = (RefreshListView) rootView.findViewById(R.id.list);
    emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
    if(getArguments() != null) {
      // Reads the key "lauch_type" as spelled: a missing key gives an empty string, while missing
      // arguments leave launchType null.
      launchType = getArguments().getString("lauch_type", "");
    }
  }

  protected void stopRefreshAndLoading() {
    // Each state is checked separately, so either spinner or both can be stopped by one call.
    if (listView.isLoadingMore()) {
      listView.stopLoadMore();
    }
    if (listView.isRefreshing()) {
      listView.stopRefresh();
    }
  }
}
