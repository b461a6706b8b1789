package com.youdao.dict.widget.timeline;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.model.timeline.SWCommentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A timeline comment with a voice clip that replies to a comment without one keeps its own player shown. */
@RunWith(RobolectricTestRunner.class)
public class CommentContentViewTest {

    @Test
    public void aReplyWithoutVoiceLeavesTheCommentsPlayerShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentContentView view = (CommentContentView) LayoutInflater.from(activity)
                .inflate(R.layout.view_timeline_comment, null).findViewById(R.id.comment_content);
        SWCommentEntity comment = new SWCommentEntity();
        comment.content = "<div class=\"audio-play-btn icon icon-p\" src=\"http://127.0.0.1:9/voice/1.aac\" data-length=\"3000\"></div>said";
        comment.replyTo = new SWCommentEntity.ReplyToEntity();
        comment.replyTo.author = new SWCommentEntity.AuthorEntity();
        comment.replyTo.author.name = "ann";
        comment.replyTo.content = "written only";
        view.setSwCommentEntity(comment);
        assertEquals(View.VISIBLE, view.findViewById(R.id.audio_player).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.reply_audio_player).getVisibility());
    }
}
