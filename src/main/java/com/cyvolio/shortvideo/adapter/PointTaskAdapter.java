/*
 * List adapter that merges daily tasks and new-user tasks into one flat list of TaskItems, each
 * section led by a header row. setNewerTasks clears the whole list before adding its section,
 * while setDailyTasks only appends. Calling setNewerTasks and then setDailyTasks therefore shows
 * both sections, newer first; the reverse order wipes the daily tasks. The completion methods
 * change the first sign-in-type task in place, and none of the setters notify the list, so the
 * caller must refresh it. The sign-in and new-user buttons forward clicks to OnTaskClickListener.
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

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.prize.GetDailyTasksResponse;
import com.cyvolio.shortvideo.api.prize.GetNewTasksResponse;
import com.cyvolio.shortvideo.api.prize.TaskResponse;

import java.util.ArrayList;
import java.util.List;

public class PointTaskAdapter extends BaseAdapter {
    /**
     * Headers and tasks share this list; header items carry a null task.
     */
    private List<TaskItem> items = new ArrayList<TaskItem>();
    private OnTaskClickListener listener;
    private Context context;

    public PointTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each constant's ordinal is the row's view type, and the four constants give
     * getViewTypeCount, so the order and count must stay in step with the row layouts.
     */
    enum TaskDataType {
        DAILY_TASK_HEADER,
        DAILY_TASK,
        NEWER_TASK_HEADER,
        NEWER_TASK,
    }

    class TaskItem {
        public TaskDataType type;
        /**
         * Null for header items.
         */
        public TaskResponse task;
    }

    public interface OnTaskClickListener {
        void onSignInClick();
        void onNewerTaskClick();
    }

    public void setTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input adds nothing, not even a header. The list is not cleared first, so
     * repeated calls duplicate the daily section.
     */
    public void setDailyTasks(List<GetDailyTasksResponse.TaskDTO> tasks) {
        if (null == tasks || tasks.isEmpty()) {
            return;
        }

        items.add(createHeaderItem(TaskDataType.DAILY_TASK_HEADER));
        for (GetDailyTasksResponse.TaskDTO task : tasks) {
            items.add(createItem(TaskDataType.DAILY_TASK, task));
        }
    }

    /**
     * Sets the first daily type-1 task's point to its maxPoint. bindDailyTaskView then shows that
     * row as already signed in, with its button disabled.
     */
    public void completeDailyTask() {
        if (null == items) {
            return;
        }
        for (TaskItem item : items) {
            if (item.type == TaskDataType.DAILY_TASK && item.task.type == 1) {
                GetDailyTasksResponse.TaskDTO task = (GetDailyTasksResponse.TaskDTO)item.task;
                task.point = task.maxPoint;
                break;
            }
        }
    }

    /**
     * Marks the first newer type-1 task finished, which disables its button on the next bind.
     */
    public void completeNewerTask() {
        if (null == items) {
            return;
        }
        for (TaskItem item : items) {
            if (item.type == TaskDataType.NEWER_TASK && item.task.type == 1) {
                GetNewTasksResponse.NewUserTask task = (GetNewTasksResponse.NewUserTask)item.task;
                task.finished = true;
                break;
            }
        }
    }

    /**
     * The clear also removes any daily tasks already added. Null or empty input leaves the list
     * empty.
     */
    public void setNewerTasks(List<GetNewTasksResponse.NewUserTask> tasks) {
        items.clear();
        if (null == tasks || tasks.isEmpty()) {
            return;
        }

        items.add(createHeaderItem(TaskDataType.NEWER_TASK_HEADER));
        for (GetNewTasksResponse.NewUserTask task : tasks) {
            items.add(createItem(TaskDataType.NEWER_TASK, task));
        }
    }

    private TaskItem createHeaderItem(TaskDataType type) {
        TaskItem item = new TaskItem();
        item.type = type;
        return item;
    }

    private TaskItem createItem(TaskDataType type, TaskResponse task) {
        TaskItem item = new TaskItem();
        item.type = type;
        item.task = task;
        return item;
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type per constant, the list view only recycles a convertView into a row of
        // the same type. The bind methods rely on this when they reuse the view's tag or layout.
        return TaskDataType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = (TaskItem)getItem(position);
        return item.type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItem item = (TaskItem)getItem(position);
        TaskDataType type = item.type;
        if (type == TaskDataType.DAILY_TASK) {
            return bindDailyTaskView(convertView, (GetDailyTasksResponse.TaskDTO)item.task);
        } else if (type == TaskDataType.NEWER_TASK) {
            return bindNewerTaskView(convertView, (GetNewTasksResponse.NewUserTask)item.task);
        } else {
            // Header types fall through to here.
            return bindHeaderView(convertView, type, position);
        }
    }

    private View bindHeaderView(View convertView, TaskDataType type, int position) {
        if (null == convertView) {
            // Inflated without a parent, so the list view supplies layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point_task_header, null);
        }

        TextView title = (TextView)convertView.findViewById(R.id.tv_title);
        if (type == TaskDataType.DAILY_TASK_HEADER) {
            title.setText(R.string.daily_task);
        } else if (type == TaskDataType.NEWER_TASK_HEADER) {
            title.setText(R.string.new_task);
        }
        View divider = convertView.findViewById(R.id.divider);
        // The divider is hidden only above the very first row. With two newer tasks, a daily
        // header at position 3 shows its divider, while the header at 0 does not.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View bindDailyTaskView(View convertView, GetDailyTasksResponse.TaskDTO task) {
        TaskViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point_task, null);
            holder = new TaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder)convertView.getTag();
        }

        holder.titleView.setText(task.title);
        holder.descView.setText(task.desc);

        String maxPointText;
        // Type 1 is the sign-in task: it shows the button and hides the progress text, and the
        // button is disabled once point equals maxPoint.
        if (task.type == 1) {
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            if (task.point == task.maxPoint) {
                holder.buttonView.setEnabled(false);
                holder.buttonView.setText(R.string.task_already_sign_in);
            } else {
                holder.buttonView.setEnabled(true);
                holder.buttonView.setText(R.string.task_sign_in);
            }
            // The listener field is read at click time, so a listener set after binding still
            // receives the click.
            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onSignInClick();
                    }
                }
            });
        } else {
            holder.buttonView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            String point = String.valueOf(task.point);
            // A maxPoint of 0 or less shows the no-upper-limit text. With point 30 and maxPoint
            // 50, the text is "30 / 50" followed by the point label.
            if (task.maxPoint > 0L) {
                maxPointText = String.valueOf(task.maxPoint) + context.getString(R.string.point);
            } else {
                maxPointText = context.getString(R.string.no_upper_limit);
            }
            String pointText = point + " / " + maxPointText;
            SpannableString pointSpan = new SpannableString(pointText);
            // Only the current point digits are tinted pink; for "30 / 50…" that is the first two
            // characters.
            pointSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_pink)), 0, point.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.progressView.setText(pointSpan);
        }

        return convertView;
    }

    private View bindNewerTaskView(View convertView, GetNewTasksResponse.NewUserTask task) {
        TaskViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point_task, null);
            holder = new TaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder)convertView.getTag();
        }

        holder.titleView.setText(task.title);
        holder.descView.setText(task.desc);

        // Type 1 shows the new-user button and type 2 shows follow progress. Any other type sets
        // only the title and description.
        if (task.type == 1) {
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            if (task.finished) {
                holder.buttonView.setText(R.string.task_new_user_finish);
                holder.buttonView.setEnabled(false);
            } else {
                holder.buttonView.setText(R.string.task_new_user_unfinish);
                holder.buttonView.setEnabled(true);
            }
            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onNewerTaskClick();
                    }
                }
            });
        } else if (task.type == 2) {
            holder.buttonView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            // The pink span covers the label and the current value. With value 3 and maxValue 10,
            // everything up to and including "3" is pink and " / 10" is not.
            String value = context.getString(R.string.task_followed) + String.valueOf(task.value);
            String text = value + " / " + String.valueOf(task.maxValue);
            SpannableString valueSpan = new SpannableString(text);
            valueSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_pink)), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.progressView.setText(valueSpan);
        }

        return convertView;
    }

    /**
     * One holder class serves both daily and newer task rows, since both inflate item_point_task.
     */
    static class TaskViewHolder {
        TextView titleView;
        TextView descView;
        TextView buttonView;
        TextView progressView;

        public TaskViewHolder(View root) {
            titleView = (TextView)root.findViewById(R.id.title);
            descView = (TextView)root.findViewById(R.id.desc);
            buttonView = (TextView)root.findViewById(R.id.button);
            progressView = (TextView)root.findViewById(R.id.progress);
        }
    }
}
