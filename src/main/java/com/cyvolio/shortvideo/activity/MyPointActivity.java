package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.PointTaskAdapter;
import com.cyvolio.shortvideo.api.prize.DuibaLoginResponse;
import com.cyvolio.shortvideo.api.prize.GetDailyTasksResponse;
import com.cyvolio.shortvideo.api.prize.GetNewTasksResponse;
import com.cyvolio.shortvideo.api.prize.PrizeManager;
import com.cyvolio.shortvideo.api.prize.SignResponse;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.prize.event.PrizeEvent;
import com.cyvolio.shortvideo.view.dialog.PrizeDialog;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's points, opened from the claim page: the balance, the new-user and daily
 * tasks ({@link PointTaskAdapter}: check in, open the new-user gift), and the ways on to the point,
 * gold and prize records, a prize draw and the prize shop.
 */
public class MyPointActivity extends BaseActivity implements PointTaskAdapter.OnTaskClickListener,
        View.OnClickListener, PrizeDialog.OnDrawListener {

    private PointTaskAdapter adapter;
    private TextView balanceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPointActivity.class));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        balanceView = (TextView) findViewById(R.id.point_balance);
        adapter = new PointTaskAdapter(this);
        adapter.setTaskClickListener(this);
        ((ListView) findViewById(R.id.task_list)).setAdapter(adapter);
        for (int id : new int[] {R.id.point_records, R.id.gold_records, R.id.prize_records, R.id.prize_draw, R.id.prize_shop}) {
            findViewById(id).setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** The new-user tasks first, then the daily ones (setNewerTasks clears the list), and the balance. */
    private void loadTasks() {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<Object[]>() {
            @Override
            public void call(Subscriber<? super Object[]> subscriber) {
                PrizeManager prizes = PrizeManager.getInstance();
                subscriber.onNext(new Object[] {prizes.getNewTasks(), prizes.getDailyTasks()});
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<Object[]>() {
            @Override
            public void call(Object[] tasks) {
                GetNewTasksResponse newer = (GetNewTasksResponse) tasks[0];
                GetDailyTasksResponse daily = (GetDailyTasksResponse) tasks[1];
                adapter.setNewerTasks(newer == null ? null : newer.tasks);
                adapter.setDailyTasks(daily == null ? null : daily.points);
                adapter.notifyDataSetChanged();
                if (daily != null && daily.points != null && !daily.points.isEmpty()) {
                    balanceView.setText(getString(R.string.gold_balance, daily.points.get(0).balance));
                }
            }
        });
    }

    @Override
    public void onSignInClick() {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<SignResponse>() {
            @Override
            public void call(Subscriber<? super SignResponse> subscriber) {
                subscriber.onNext(PrizeManager.getInstance().sign());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<SignResponse>() {
            @Override
            public void call(SignResponse response) {
                if (response != null) {
                    adapter.completeDailyTask();
                    loadTasks();
                }
            }
        });
    }

    @Override
    public void onNewerTaskClick() {
        PrizeDialog dialog = new PrizeDialog(this, true);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onDraw(boolean newer) {
        com.cyvolio.shortvideo.prize.PrizeManager.getInstance(getApplicationContext()).draw(newer);
    }

    /** A draw's outcome: the prize screen (an empty prize name when nothing was won), as the comment screen shows it. */
    public void onEventMainThread(PrizeEvent event) {
        if (event.success && (event.result == 0 || event.result == 1)) {
            Intent intent = new Intent(this, PrizeResultActivity.class);
            intent.putExtra("prize_name", event.result == 0 ? event.prize.prizeScore + getString(R.string.goldpieces) : "");
            startActivity(intent);
        } else {
            showToast(R.string.prize_draw_failed);
        }
        loadTasks();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.point_records:
                openActivity(PointRecordActivity.class);
                break;
            case R.id.gold_records:
                openActivity(GoldRecordActivity.class);
                break;
            case R.id.prize_records:
                openActivity(PrizeRecordActivity.class);
                break;
            case R.id.prize_draw:
                PrizeDialog dialog = new PrizeDialog(this, false);
                dialog.setListener(this);
                dialog.show();
                break;
            case R.id.prize_shop:
                openPrizeShop();
                break;
            default:
                break;
        }
    }

    /** Signs in to the prize shop and opens its page in the app's web page. */
    private void openPrizeShop() {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<DuibaLoginResponse>() {
            @Override
            public void call(Subscriber<? super DuibaLoginResponse> subscriber) {
                subscriber.onNext(PrizeManager.getInstance().duibaLogin(null));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<DuibaLoginResponse>() {
            @Override
            public void call(DuibaLoginResponse response) {
                if (response != null && !TextUtils.isEmpty(response.url)) {
                    WebPageActivity.start(MyPointActivity.this, response.url, getString(R.string.prize_shop));
                }
            }
        });
    }
}
