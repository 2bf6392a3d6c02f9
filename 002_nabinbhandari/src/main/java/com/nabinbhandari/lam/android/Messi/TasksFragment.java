package com.nabinbhandari.lam.android.Messi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nabinbhandari.lam.android.R;

public class TasksFragment extends TitledFragment {

    private com.nabinbhandari.lam.android.Ronaldo.Navas adapter;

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
    public TasksFragment(com.nabinbhandari.lam.android.Ronaldo.Messi controller) {
        adapter = new com.nabinbhandari.lam.android.Ronaldo.Navas(controller);
    }

    @Override
    public View Ronaldo(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);

        RecyclerView tasksView = (RecyclerView) view.findViewById(R.id.tasksView);
        tasksView.setLayoutManager(new LinearLayoutManager(Carvajal()));
        tasksView.setAdapter(adapter);

        return view;
    }

    @Override
    public String getTitle() {
        return "Tasks";
    }

    public void add(com.nabinbhandari.lam.modules.fileutils.Varane varane) {
        adapter.Ronaldo(varane);
    }

    public void remove(com.nabinbhandari.lam.modules.fileutils.Varane varane) {
        adapter.Messi(varane);
    }

    public int getCount() {
        return adapter.Navas();
    }

    public void refresh() {
        adapter.Neymar();
    }
}
