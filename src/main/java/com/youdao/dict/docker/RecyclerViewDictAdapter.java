/*
 * Adapter for a RecyclerView whose rows are (view type, JSON) pairs. Creating, binding and
 * recycling rows are all passed to DictDockerManager. Every holder it creates is remembered, so
 * onDestroy can release each holder's docker. setData replaces the whole list and redraws it.
 */
package com.youdao.dict.docker;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecyclerViewDictAdapter extends RecyclerView.Adapter<DockerViewHolder> {

  private List<Pair<Integer, JSONObject>> mData = new ArrayList<>();
  /**
   * Holds every holder ever created, including recycled ones, so that onDestroy reaches all of
   * them; it is emptied only in onDestroy.
   */
  private List<DockerViewHolder> mHolders = new ArrayList<>();

  @Override
  public DockerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    DockerViewHolder dockerViewHolder = DictDockerManager.onCreateViewHolder(parent, viewType);
    mHolders.add(dockerViewHolder);
    return dockerViewHolder;
  }

  @Override
  public void onBindViewHolder(DockerViewHolder holder, int position) {
  // Bind errors are logged and the row is hidden until the next bind. Dockers hide their own
  // rows with GONE, which is left to them.
  try {
    // A row hidden by an earlier failed bind is shown again before rebinding.
    if (holder.itemView.getVisibility() == View.INVISIBLE) {
      holder.itemView.setVisibility(View.VISIBLE);
    }
    DictDockerManager.onBindViewHolder(holder, mData.get(position).second, position);
  }catch (Exception e){
    e.printStackTrace();
    holder.itemView.setVisibility(View.INVISIBLE);
  }
  }
  @Override
  public void onViewRecycled(DockerViewHolder holder) {
    DictDockerManager.onViewRecycled(holder);
  }

  @Override
  public int getItemViewType(int position) {
    // The pair's first value is the view type, which DictDockerManager.onCreateViewHolder receives
    // as viewType.
    return mData.get(position).first;
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  public void onDestroy() {
    for (DockerViewHolder holder : mHolders) {
      if (holder.getDictDocker() != null) {
        holder.getDictDocker().onDestroy();
      }
    }
    mHolders.clear();
  }

  public void setData(@NonNull List<Pair<Integer, JSONObject>> data) {
    // The list is copied, so later changes to the caller's list do not affect the adapter.
    mData.clear();
    mData.addAll(data);
    notifyDataSetChanged();
  }
}
