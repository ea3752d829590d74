/*
 * Shows the phone's contacts in a vertical list under sticky initial headers, with a side letter
 * bar for jumping between groups. onCreate checks the contacts permission first. When it is
 * granted, the views are built and contacts are loaded; otherwise the code either shows a settings
 * tip with a rationale dialog or requests the permission. Permission and activity results for
 * request code 5001 repeat the same check. Loading reads and sorts contacts on an IO thread, then
 * refills the shared list and switches between the list, an empty message and the permission tip,
 * and a one-time permission event is reported on destroy.
 */
package com.cyvolio.shortvideo.activity;

import rx.schedulers.Schedulers;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.sybedor.android.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.cyvolio.shortvideo.analytics.event.PhoneBookPermissionEvent;
import com.cyvolio.shortvideo.adapter.InviteContactAdapter;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.helper.ContactHelper;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.share.ContactItem;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.WaveSideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class ContactListActivity extends BaseActivity {
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private InviteContactAdapter adapter;
    private WaveSideBarView sideBarView;
    private StickyRecyclerHeadersDecoration itemDecoration;

    /**
     * Shared by the adapter, the loader and the side-bar lookup; it is only refilled in place and
     * never reassigned, so all of them keep seeing the same list object.
     */
    private List<ContactItem> contacts = new ArrayList<>();

    /**
     * Used both when the permission is missing at startup and after a refused request or an empty
     * load without permission; the button sends the user to the app settings instead of requesting
     * again.
     */
    private void showPermissionLackTip() {
        emptyView.setTip(true, R.string.contact_permission_lack_tip,
                R.drawable.icon_no_follow);
        emptyView.setButton(R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.openAppSettings(ContactListActivity.this);
            }
        });
    }

    private void loadContacts() {
        // The single emitted value is ignored, since the map never reads it; it only starts the
        // chain so the contact query and sort run on the io scheduler instead of the calling
        // thread.
        RxUtils.subscribeOnMain(Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<ContactItem>>() {
                    @Override
                    public List<ContactItem> call(String s) {
                        List<ContactItem> contacts = ContactHelper.getContacts();
                        // Sorting by initial with String.compareTo puts contacts that share an
                        // initial next to each other, which the side bar needs to find a letter's
                        // first row; Collections.sort is stable, so ContactHelper's order is kept
                        // within one initial.
                        Collections.sort(contacts, new Comparator<ContactItem>() {
                            @Override
                            public int compare(ContactItem lhs, ContactItem rhs) {
                                return lhs.getInitial().compareTo(rhs.getInitial());
                            }
                        });
                        return contacts;
                    }
                }), new Action1<List<ContactItem>>() {
            @Override
            public void call(List<ContactItem> contactItems) {
                // The list object that setupViews passed to the adapter is refilled in place, and
                // notifyDataSetChanged also triggers the observer that invalidates the sticky
                // headers.
                contacts.clear();
                contacts.addAll(contactItems);
                adapter.notifyDataSetChanged();
                // An empty result is ambiguous, so the permission is checked again to choose
                // between the no-contacts message and the permission tip; the side bar is hidden
                // whenever there is nothing to jump to.
                if (contacts.isEmpty()) {
                    if (PermissionHelper.hasContactsPermission(ContactListActivity.this)) {
                        emptyView.showEmpty(true, R.string.no_contacts,
                                R.drawable.icon_empty);
                    } else {
                        showPermissionLackTip();
                    }
                    sideBarView.setVisibility(View.GONE);
                } else {
                    emptyView.hide();
                    sideBarView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Must run before loadContacts, which uses adapter, emptyView and sideBarView; it is only
     * called once the permission is granted, so sideBarView stays null otherwise.
     */
    private void setupViews() {
        emptyView.showLoading(true, null);
        recyclerView = (RecyclerView) findViewById(R.id.contact_list);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new InviteContactAdapter(this, contacts);
        recyclerView.setAdapter(adapter);

        itemDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        // Headers are rebuilt after every full data change; without this, headers computed for the
        // previous list could remain on screen.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                itemDecoration.invalidateHeaders();
            }
        });

        sideBarView = (WaveSideBarView) findViewById(R.id.side_bar_view);
        sideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.TouchLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                // '#' jumps to the top. Any other letter scans for the first contact with that
                // initial: for a sorted list A, A, C, touching 'C' scrolls to index 2 with offset
                // 0, and a letter with no contacts leaves the list where it is.
                if (!"#".equals(letter)) {
                    for (int i = 0; i < contacts.size(); i++) {
                        if (TextUtils.equals(letter, contacts.get(i).getInitial())) {
                            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            lm.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                } else {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    lm.scrollToPositionWithOffset(0, 0);
                }
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contact_list;
    }

    /**
     * For request code 5001 the permission is rechecked directly instead of reading resultCode,
     * then contacts are loaded or the tip is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001:
                if (PermissionHelper.hasContactsPermission(ContactListActivity.this)) {
                    setupViews();
                    loadContacts();
                } else {
                    showPermissionLackTip();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyView = (EmptyView) findViewById(R.id.empty_view);

        // Marking the report as done here means onDestroy sends no permission event for users who
        // already had the permission.
        if (PermissionHelper.hasContactsPermission(this)) {
            PrefsHelper.setPermissionReportedContactList();
            setupViews();
            loadContacts();
        } else {
            // When a rationale is due, the tip and a dialog pointing to settings are shown;
            // otherwise the system request is made and its outcome arrives in
            // onRequestPermissionsResult.
            if (PermissionHelper.shouldShowContactsRationale(this)) {
                showPermissionLackTip();
                PermissionHelper.showPermissionDeniedDialog(this,  R.string.permission_request,
                        R.string.contact_permission_lack_tip,
                        new PermissionHelper.PermissionDialogListener() {
                            @Override
                            public void onCancelled(DialogInterface dialog) {

                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                PermissionHelper.openAppSettings(ContactListActivity.this);
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                String[] permissions = new String[] { Manifest.permission.READ_CONTACTS };
                PermissionHelper.requestPermissions(ContactListActivity.this, permissions);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sideBarView is only created by setupViews, so it is null when the permission was never
        // granted.
        if (sideBarView != null) {
            sideBarView.recycle();
        }
        // The event is sent at most once, guarded by the PrefsHelper flag; it records whether the
        // permission is held at exit, tagged with the invite_friend source.
        if (!PrefsHelper.isPermissionReportedContactList()) {
            PrefsHelper.setPermissionReportedContactList();
            EventReporter.report(this, new PhoneBookPermissionEvent(
                    PermissionHelper.hasContactsPermission(this) ?
                            "yes" : "no",
                    "invite_friend"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 5001 gets the same recheck as onActivityResult; any other code goes to the
        // base class.
        switch (requestCode) {
            case 5001:
                if (PermissionHelper.hasContactsPermission(ContactListActivity.this)) {
                    setupViews();
                    loadContacts();
                } else {
                    showPermissionLackTip();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
