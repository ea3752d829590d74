/*
 * Turns lists of newer-user tasks and daily tasks into one flat list of rows for a ListView, with
 * a header row before each section. setData builds the rows. getItemViewType and getViewTypeCount
 * expose the four row kinds, so a recycled view is only handed back to a row of the same kind, and
 * getView sends each row to its bind method. claimNewerTask and claimDailyTask change the held
 * task objects in place so the next bind shows them as finished, but neither tells the list to
 * redraw.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.task.DailyTask;
import com.cyvolio.shortvideo.task.NewerTask;
import com.cyvolio.shortvideo.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表适配器
 */
public class GoldTaskAdapter extends BaseAdapter {
    /**
     * 数据类型
     */
    enum TaskDataType {
        /**
         * Each constant's ordinal is used as the row view type, so this order fixes the type
         * numbers 0 to 3, and adding a constant also raises getViewTypeCount.
         */
        DAILY_TASK_HEADER,  //每日任务头
        DAILY_TASK,         //每日任务条目
        NEWER_TASK_HEADER,  //新手任务头
        NEWER_TASK,         //新手任务条目
    }

    private Context context;
    /**
     * Flat row list built by setData; it stays null until setData is first called, which getCount
     * and both claim methods check for.
     */
    private List<TaskItem> items;
    OnTaskClickListener listener;

    public GoldTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * 注册点击事件监听器
     * @param listener OnTaskClickListener
     */
    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置数据
     * @param dailyTasks 每日任务数据
     * @param newerTasks 新手任务数据
     */
    public void setData(List<DailyTask> dailyTasks, List<NewerTask> newerTasks) {
        // The existing list is reused when there is one, so earlier rows are dropped rather than
        // appended to.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        // Newer tasks go before daily tasks, and a section whose list is null or empty gets no
        // header. Example: 2 newer and 3 daily tasks give 7 rows: header, 2 newer rows, header, 3
        // daily rows.
        if (newerTasks != null && !newerTasks.isEmpty()) {
            //新手任务头
            TaskItem header = new TaskItem(this);
            header.type = TaskDataType.NEWER_TASK_HEADER;
            items.add(header);
            //新手任务
            for (TaskInfo info : newerTasks) {
                TaskItem taskItem = new TaskItem(this);
                taskItem.type = TaskDataType.NEWER_TASK;
                taskItem.task = info;
                items.add(taskItem);
            }
        }
        if (dailyTasks != null && !dailyTasks.isEmpty()) {
            //每日任务头
            TaskItem header = new TaskItem(this);
            header.type = TaskDataType.DAILY_TASK_HEADER;
            items.add(header);
            //每日任务
            for (TaskInfo info : dailyTasks) {
                TaskItem taskItem = new TaskItem(this);
                taskItem.type = TaskDataType.DAILY_TASK;
                taskItem.task = info;
                items.add(taskItem);
            }
        }
    }

    /**
     * 完成新手任务
     */
    public void claimNewerTask() {
        if (items != null) {
            for (TaskItem item : items) {
                // Only the first newer task of type 1 is marked rewarded; any later match is left
                // unchanged.
                if (item.type == TaskDataType.NEWER_TASK && item.task.getType() == 1) {
                    ((NewerTask) item.task).setRewarded(true);
                    return;
                }
            }
        }
    }

    /**
     * 完成每日任务
     */
    public void claimDailyTask() {
        if (items != null) {
            for (TaskItem item : items) {
                // Setting progress equal to target is what makes bindDailyTask show this row's
                // button as disabled.
                if (item.type == TaskDataType.DAILY_TASK && item.task.getType() == 1) {
                    ((DailyTask) item.task).setProgress(((DailyTask) item.task).getTarget());
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a row's id changes whenever setData changes what comes
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItem item = (TaskItem) getItem(position);
        TaskDataType type = item.type;
        if (type == TaskDataType.DAILY_TASK) {
            return bindDailyTask(convertView, (DailyTask) item.task);
        } else if (type == TaskDataType.NEWER_TASK) {
            return bindNewerTask(convertView, (NewerTask) item.task);
        } else {
            return bindHeader(convertView, type);
        }
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = (TaskItem) getItem(position);
        // The ordinal lies in 0 to values().length - 1, which is the range ListView requires for
        // view types.
        return item.type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return TaskDataType.values().length;
    }

    /**
     * 绑定分割头
     */
    private View bindHeader(View convertView, TaskDataType header) {
        View view = convertView;
        // Header views carry no ViewHolder tag; a recycled convertView here is always another
        // header because headers have their own view types.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(2130968697, null);
        }
        TextView headerTV = (TextView) view.findViewById(R.id.header_tv);
        if (header == TaskDataType.DAILY_TASK_HEADER) {
            headerTV.setText(2131165341);
        } else if (header == TaskDataType.NEWER_TASK_HEADER) {
            headerTV.setText(2131165453);
        }
        return view;
    }

    /**
     * 绑定每日任务条目
     * @param convertView convertView
     * @param dailyTask 每日任务数据
     */
    private View bindDailyTask(View convertView, DailyTask dailyTask) {
        View view;
        ViewHolder holder;
        // A new row inflates the layout and keeps its child views in a ViewHolder stored as the
        // tag; a recycled row reads that holder back, which works because only task rows of this
        // type are passed back here.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(2130968696, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(dailyTask.getTitle());
        holder.descView.setText(dailyTask.getDescription());
        // Type 1 rows show an action button; every other type shows a progress text instead.
        if (dailyTask.getType() == 1) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            // Progress equal to target gives a disabled button with one label, otherwise the
            // button is enabled with another label.
            if (dailyTask.getProgress() == dailyTask.getTarget()) {
                holder.actionView.setEnabled(false);
                holder.actionView.setText(2131165638);
            } else {
                holder.actionView.setEnabled(true);
                holder.actionView.setText(2131165643);
            }
            // A new click listener is set on every bind because the button may come from a
            // recycled row.
            holder.actionView.setOnClickListener(new DailyTaskClickListener(this));
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            String tempNow = String.valueOf(dailyTask.getProgress());
            // A target above zero is followed by a suffix string; a target of zero or below shows
            // a fixed string in its place.
            String tempTotal = dailyTask.getTarget() > 0 ? dailyTask.getTarget() + context.getString(2131165388) : context.getString(2131165473);
            String temp = tempNow + " / " + tempTotal;
            SpannableString spannableString = new SpannableString(temp);
            // Only characters 0 to tempNow.length() are coloured. Example: progress 3 and target 5
            // give "3 / 5" plus the suffix, with just "3" coloured.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(2131558594)), 0, tempNow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.progressView.setText(spannableString);
        }

        return view;
    }

    /**
     * 绑定新手任务条目
     * @param convertView convertView
     * @param newerTask 新手任务数据
     */
    private View bindNewerTask(View convertView, NewerTask newerTask) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(2130968696, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(newerTask.getTitle());
        holder.descView.setText(newerTask.getDescription());
        // Type 1 rows show a button whose label and enabled state follow isRewarded, type 2 rows
        // show progress, and any other type only gets title and description set.
        if (newerTask.getType() == 1) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            if (newerTask.isRewarded()) {
                holder.actionView.setText(2131165640);
                holder.actionView.setEnabled(false);
            } else {
                holder.actionView.setText(2131165642);
                holder.actionView.setEnabled(true);
            }
            holder.actionView.setOnClickListener(new NewerTaskClickListener(this));
        } else if (newerTask.getType() == 2) {
            holder.actionView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            // Unlike the daily row, the coloured span here covers the prefix string as well as the
            // progress number.
            String tempNow = context.getString(2131165639) + String.valueOf(newerTask.getProgress());
            String tempTotal = String.valueOf(newerTask.getTarget());
            String temp = tempNow + " / " + tempTotal;
            SpannableString spannableString = new SpannableString(temp);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(2131558594)), 0, tempNow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.progressView.setText(spannableString);
        }
        return view;
    }
}
