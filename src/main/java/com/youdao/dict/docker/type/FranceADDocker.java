/*
 * Shows a promotion card for a column. Each bind records a show event, applies the A/B-tested ad
 * config to set the title, image and column name, then requests that column's follower count. A
 * click opens the column by whatever mColumName holds at click time. The pending follower request
 * lives in mFollowersSubscription and is cancelled before each new request and in onDestroy.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.AbTest;
import com.youdao.dict.R;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.databinding.LayoutDictFranceAdBinding;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.model.AbTestItem;
import com.youdao.dict.rx.RxDict;
import com.youdao.dict.statistics.Stats;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscription;
import rx.functions.Action1;

/**
 * @describe 法语专栏推广卡片，点击进入专栏
 */
public class FranceADDocker extends BaseDictDocker<FranceADDocker.ViewHolder> {

    /**
     * Column that is opened and queried; replaced by ad.style when the config has a non-empty
     * style, and that value persists across later binds.
     */
    private String mColumName = "Alex";

    private static final String FORMAT_FOLLOWERS = "%s人关注";

    private Subscription mFollowersSubscription;

    @Override
    public int viewType() {
        return 115;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_france_ad, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull JSONObject data, int position) {
        Stats.doShowStatistics("frenchresult_ad_show");

        // The listener reads mColumName when clicked, not when bound, so the name set further down
        // in this bind is the one opened.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stats.doActionStatistics("frenchresult_ad_click");

                ColumnActivity.open(view.getContext(), mColumName, "query_result_card", "result_ad");
            }
        });

        AbTestItem.FranceColumnAd ad = AbTest.getInstance().getFranceColumnAd();
        // A missing config or an empty style leaves the title, image and column name unchanged.
        if (ad != null && !TextUtils.isEmpty(ad.style)) {
            holder.binding.tvTitle.setText(ad.title);

            //显示图像
            try {
                Glide.with(holder.itemView.getContext())
                        .load(ad.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.binding.image);
            } catch (Exception e) {
                // An image load exception is only logged, and binding continues to the follower
                // request.
                e.printStackTrace();
            }

            mColumName = ad.style;
        }

        // Runs after the name update so the count belongs to the column a click would open.
        requestFollowers(holder);
    }

    @Override
    public void onDestroy() {
        clearSubscriptions();
    }

    private void clearSubscriptions() {
        if (mFollowersSubscription != null) {
            mFollowersSubscription.unsubscribe();
            mFollowersSubscription = null;
        }
    }

    private void requestFollowers(@NonNull final ViewHolder holder) {
        // Cancelling the previous request keeps a stale response from writing into a rebound
        // holder.
        clearSubscriptions();

        // INVISIBLE keeps the row's space while the count is unknown; only a code of 200 reveals
        // it.
        holder.binding.tvFollowers.setVisibility(View.INVISIBLE);

        mFollowersSubscription = RxDict.getInstance().columnFollowers(mColumName)
                .subscribe(new Action1<Response<ResponseBody>>() {
                    @Override
                    public void call(Response<ResponseBody> response) {
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            int code = obj.optInt("code");
                            if (code == 200) {
                                holder.binding.tvFollowers.setVisibility(View.VISIBLE);
                                // A "data" value of 1234 displays as "1234人关注".
                                holder.binding.tvFollowers.setText(String.format(FORMAT_FOLLOWERS, obj.optInt("data")));
                            }
                        } catch (Exception ignored) {
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request leaves the count hidden.
                    }
                });
    }

    static class ViewHolder extends DockerViewHolder {

        LayoutDictFranceAdBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
