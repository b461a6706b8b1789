/*
 * Row holder that also keeps the docker bound to it, so the adapter can reach that docker later to
 * release it.
 */
package com.youdao.dict.docker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youdao.dict.docker.type.BaseDictDocker;

public abstract class DockerViewHolder extends RecyclerView.ViewHolder {
  private BaseDictDocker dictDocker;
  public DockerViewHolder(View itemView) {
    super(itemView);
  }

  public void setDictDocker(BaseDictDocker dictDocker) {
    this.dictDocker = dictDocker;
  }

  public BaseDictDocker getDictDocker() {
    return dictDocker;
  }
}
