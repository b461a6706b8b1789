/*
 * Defines the contract each result card follows: a view type id, holder creation for a parent,
 * binding from result JSON, and optional recycle and destroy hooks.
 */
package com.youdao.dict.docker.type;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.youdao.dict.docker.DockerViewHolder;

import org.json.JSONObject;

/**
 * @describe 释义组件基类
 */
public abstract class BaseDictDocker <VH extends DockerViewHolder> {

    public abstract int viewType();

    @NonNull
    public abstract VH onCreateViewHolder(@NonNull ViewGroup parent);

    public abstract void onBindViewHolder(@NonNull VH holder, @NonNull JSONObject data, int position);

    public void onViewRecycled(@NonNull VH holder){}

    public void onDestroy(){}

}
