/*
 * Shows file-transfer tasks in a vertical list and passes add, remove, count and refresh calls
 * straight through to a single TaskAdapter built from the controller. The adapter is created once
 * at construction and then attached to the recycler view made later, so tasks added or removed
 * through this fragment show in the list once refresh notifies the adapter.
 */
package com.nabinbhandari.lam.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.android.adapters.TaskAdapter;
import com.nabinbhandari.lam.modules.fileutils.Transfer;

public class TasksFragment extends TitledFragment {

    private TaskAdapter adapter;

    /**
     * This constructor leaves adapter null, so add, remove, getCount, refresh and view creation
     * need the controller constructor.
     */
    public TasksFragment() {
    }

    /**
     * The adapter is built here rather than from arguments, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("ValidFragment")
    public TasksFragment(MainPagerAdapter controller) {
        adapter = new TaskAdapter(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);

        RecyclerView tasksView = view.findViewById(R.id.tasksView);
        tasksView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaching the adapter made in the constructor means tasks added before the view existed
        // still show when it is created.
        tasksView.setAdapter(adapter);

        return view;
    }

    @Override
    public String getTitle() {
        return "Tasks";
    }

    public void add(Transfer transfer) {
        adapter.addTask(transfer);
    }

    public void remove(Transfer transfer) {
        adapter.removeTask(transfer);
    }

    public int getCount() {
        return adapter.getTaskCount();
    }

    /**
     * Tells the list that any row may have changed, so every visible row is bound again from the
     * adapter.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
