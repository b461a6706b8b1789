package com.youdao.dict.docker;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.youdao.dict.docker.type.BaseDictDocker;

/**
 * Builds the view holders of the dockers that nearly every result shows (basic, web translation,
 * sentences) while the result page waits for its first answer, so the first bind need not inflate
 * them. DictDockerManager takes each cached holder once; release drops what is left.
 */
public class DockerSpeedUp {
    private static final int[] VIEW_TYPES = {
            DictDockerManager.VIEW_TYPE_BASIC,
            DictDockerManager.VIEW_TYPE_WEB_TRANS,
            DictDockerManager.VIEW_TYPE_SENTS
    };

    private static final SparseArray<DockerViewHolder> sCache = new SparseArray<DockerViewHolder>();

    public static void speedUp(final ViewGroup parent) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                for (int viewType : VIEW_TYPES) {
                    if (sCache.get(viewType) != null) {
                        continue;
                    }
                    try {
                        BaseDictDocker docker = DictDockerManager.dictDockers().get(viewType).newInstance();
                        DockerViewHolder holder = docker.onCreateViewHolder(parent);
                        holder.setDictDocker(docker);
                        sCache.put(viewType, holder);
                    } catch (Exception e) {
                        // the docker is then built when its row is first shown
                    }
                }
            }
        });
    }

    /** @return the holder built ahead for viewType, once; null when there is none */
    public static DockerViewHolder cacheDocker(int viewType) {
        DockerViewHolder holder = sCache.get(viewType);
        sCache.remove(viewType);
        return holder;
    }

    public static void release() {
        sCache.clear();
    }
}
