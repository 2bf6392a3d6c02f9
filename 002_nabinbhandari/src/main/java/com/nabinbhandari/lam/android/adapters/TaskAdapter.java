/*
 * Fills the tasks list with one row per file transfer: peer and name, progress bar, status,
 * progress text and speed. MainPagerAdapter supplies the peer lookup and the activity used to open
 * files. It is told to refresh its tabs when the list becomes non-empty or empty. Tapping a row
 * opens the transferred file, or a file picker when the path is a folder or no app can open it.
 * The clear button removes finished tasks and asks before stopping unfinished ones.
 */
package com.nabinbhandari.lam.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.modules.fileutils.Transfer;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter {

    /**
     * Kept in insertion order. Duplicates are allowed, and removeTask() drops the first equal
     * entry.
     */
    private final List<Transfer> tasks;
    private final MainPagerAdapter pagerAdapter;

    public TaskAdapter(MainPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        tasks = new ArrayList<>();
    }

    class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Replaced on every bind, because recycled holders move between tasks and clicks must act
         * on the row's current task.
         */
        private Transfer task;

        private TaskViewHolder(View itemView) {
            super(itemView);
        }

        private void bind(Transfer task) {
            this.task = task;
            // The holder itself handles both the clear button and taps on the whole row.
            itemView.findViewById(R.id.clearButton).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.clearButton) {
                // Finished tasks are removed at once. Unfinished ones are stopped with close() and
                // removed only after the user confirms.
                if (task.isFinished()) {
                    removeTask(task);
                } else {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("Not Finished!")
                            .setMessage("The task has not been finished yet. Do you want to stop it?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    task.close();
                                    removeTask(task);
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            } else if (view == itemView) {
                // getFile(false) is tried first. A folder opens in the picker; a file opens
                // through FileProvider, which needs a provider with authority <package>.provider
                // covering that file.
                File file = task.getFile(false);
                if (file.isDirectory())
                    openFilePicker(pagerAdapter.activity, file.getAbsolutePath());
                else {
                    Context context = pagerAdapter.activity;
                    try {
                        Helper.openFile(context, FileProvider.getUriForFile(context,
                                context.getPackageName() + ".provider", file));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        openFilePicker(pagerAdapter.activity, task.getFile(true).getAbsolutePath());
                    }
                }
            }
        }

        private void openFilePicker(Activity activity, String path) {
            Intent i = new Intent(activity, FilePickerActivity.class);
            i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
            i.putExtra(FilePickerActivity.EXTRA_SINGLE_CLICK, true);
            i.putExtra(FilePickerActivity.EXTRA_START_PATH, path);
            // The pick result returns to the activity's onActivityResult() with request code 2002.
            activity.startActivityForResult(i, 2002);
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_task, parent, false);
        // The holder wraps the taskView child, not the inflated root, so row taps and the lookups
        // in onBindViewHolder() are scoped to that view.
        return new TaskViewHolder(rowView.findViewById(R.id.taskView));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw-typed adapter receives a plain ViewHolder; it is cast and passed to the typed
        // overload.
        onBindViewHolder((TaskViewHolder) holder, position);
    }

    public void onBindViewHolder(TaskViewHolder holder, int position) {
        TextView nameTextView = holder.itemView.findViewById(R.id.nameTextView);
        ProgressBar progressBar = holder.itemView.findViewById(R.id.progressBar);
        TextView statusTextView = holder.itemView.findViewById(R.id.statusTextView);
        TextView fractionTextView = holder.itemView.findViewById(R.id.fractionTextView);
        TextView throughputTextView = holder.itemView.findViewById(R.id.throughputTextView);

        // bind() runs before the texts are set, so holder.task is this position's task. For
        // example, display name peer1 and task notes.txt give "peer1 - notes.txt".
        holder.bind(tasks.get(position));
        nameTextView.setText(holder.task.getDisplayName(pagerAdapter.peerSource) + " - " + holder.task.getName());
        progressBar.setProgress(holder.task.getPercent());
        statusTextView.setText(holder.task.getStatusText());
        fractionTextView.setText(holder.task.getProgressText());
        throughputTextView.setText(holder.task.getSpeedText());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public void addTask(Transfer task) {
        tasks.add(task);
        notifyDataSetChanged();
        // Only the first task triggers refreshTabs(), when the tasks tab may need to appear.
        if (tasks.size() == 1) pagerAdapter.refreshTabs();
    }

    public void removeTask(Transfer task) {
        tasks.remove(task);
        notifyDataSetChanged();
        // Runs whenever the list is left empty, even if task was not in it.
        if (tasks.isEmpty()) pagerAdapter.refreshTabs();
    }

    public int getTaskCount() {
        return tasks.size();
    }
}
