/*
 * Builds a vertical panel in code: a tip line, a 0–100 horizontal progress bar and a
 * newline-separated list of task names, on a dark translucent background. The finished flag pins
 * the bar at 100, so setProgress cannot move it back until setFinished(false) clears the flag.
 */
package com.yy.only.base.accessibility;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.only.base.accessibility.Protect.Task.Task;

import java.util.List;

/**
 * The floating panel shown while the permission tasks run: a tip, the progress and the names of
 * the tasks; when finished the bar is full.
 */
public class TaskProgressView extends LinearLayout {
    public TextView tipsView;
    public ProgressBar progressBar;
    public TextView tasksView;
    public boolean finished;

    public TaskProgressView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // An alpha of 220 out of 255 keeps the black slightly see-through.
        setBackgroundColor(Color.argb(220, 0, 0, 0));
        // 16dp in pixels, e.g. density 2 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        addView(tipsView);
        // The horizontal style is needed for a bar that shows a set amount instead of spinning.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tasksView = new TextView(context);
        tasksView.setTextColor(Color.WHITE);
        addView(tasksView);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setProgress(int progress) {
        // While finished, any value shows as 100.
        progressBar.setProgress(finished ? 100 : progress);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        // Clearing the flag leaves the bar at 100 until the next setProgress.
        if (finished) {
            progressBar.setProgress(100);
        }
    }

    public void setTasks(List<Task> tasks) {
        StringBuilder names = new StringBuilder();
        if (tasks != null) {
            for (Task task : tasks) {
                // Null tasks and tasks without a name are skipped, and the newline goes between
                // names, so there is none at the end.
                if (task != null && task.task_name != null) {
                    if (names.length() > 0) {
                        names.append('\n');
                    }
                    names.append(task.task_name);
                }
            }
        }
        // A null or empty list clears the text.
        tasksView.setText(names);
    }
}
