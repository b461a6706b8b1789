/*
 * Runs the first step of asking a question. It asks the repository whether the user may ask, then
 * shows either the question editor or a permission notice. The Rx callback stores its result in
 * mResult or mError and posts a message. AskHandler turns that message into UI once the view
 * binding exists, because pullData starts in onCreate, before the view is created. Each keystroke
 * updates the counter, the shared QuestionStore and the next-button colour on the host. The host
 * is cast to AskQuestionActivity, so the fragment must be hosted by it.
 */
package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentAsk1Binding;
import com.youdao.qanda.entity.CanAskResult;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.AskQuestionActivity;
import com.youdao.qanda.ui.activity.GoodQuestionActivity;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.utils.KeyBoardUtils;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class AskFragment1 extends BaseFragment<FragmentAsk1Binding> implements AskQuestionActivity.NextFragmentListener {
    /**
     * Created in onCreate before pullData, because pullData posts to it at once.
     */
    private AskHandler mAskHandler;
    /**
     * Written by the Rx callbacks on the main thread and read by the handler. A non-null value
     * also stops the loading spinner from being shown later.
     */
    private CanAskResult mResult;
    private Throwable mError;


    public AskFragment1() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Holds only a weak reference, so queued messages do not keep a destroyed fragment alive.
        mAskHandler = new AskHandler(this);
        // Started before onCreateView, so the result can arrive while binding is still null;
        // AskHandler covers that case.
        pullData();
    }


    /**
     * Static, so its pending messages hold the fragment only through the weak reference.
     */
    private static class AskHandler extends Handler{

        /**
         * The three message codes are sent only by pullData and by the handler re-posting to
         * itself.
         */
        private static final int MSG_ERROR = 0x400;
        private static final int MSG_OK = 0x401;
        private static final int MSG_LOAD = 0x402;


        private WeakReference<AskFragment1> mFragmentRef;

        public AskHandler(AskFragment1 fragment){

            mFragmentRef = new WeakReference<AskFragment1>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            AskFragment1 fragment = mFragmentRef.get();

            // The fragment has been collected, so the message is dropped.
            if(fragment == null){

                return;
            }
            // the view may not be bound yet; re-post the message until it is
            switch (msg.what){
                case MSG_ERROR:

                    if(fragment.binding == null){

                        // sendEmptyMessage puts the message at the back of the queue, so it is
                        // retried on each pass until the binding is set.
                        this.sendEmptyMessage(MSG_ERROR);
                        return;
                    }

                    fragment.setError();

                    break;
                case MSG_OK:

                    if(fragment.binding == null){

                        this.sendEmptyMessage(MSG_OK);
                        return;
                    }

                    fragment.setOk();

                    break;
                case MSG_LOAD:

                    if(fragment.binding == null){

                        this.sendEmptyMessage(MSG_LOAD);
                        return;
                    }

                    // Shows the spinner only if no result or error has been stored yet, so a late
                    // LOAD cannot cover an answer already shown.
                    if (fragment.mResult == null && fragment.mError == null) {
                        fragment.binding.loading.show();
                    }
                    break;
                    
                    
            }
        }
    }

    private void pullData() {

        // The load message is queued first; the spinner is skipped if the OK or ERROR result
        // from the callback has already arrived.
        mAskHandler.sendEmptyMessage(AskHandler.MSG_LOAD);


        // The work runs on an IO thread and the callbacks run on the main thread, so the fields
        // are set before the handler reads them.
        QandaRepository.getInstance().canAskQuestion()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CanAskResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // The error is stored only for the LOAD check; setError shows a fixed
                        // get_fail message.
                        mError = throwable;
                        mAskHandler.sendEmptyMessage(AskHandler.MSG_ERROR);
                    }

                    @Override
                    public void onNext(CanAskResult canAskResult) {

                        // setOk reads this through getData().isAllowAsk(), so it expects a
                        // non-null data object.
                        mResult = canAskResult;
                        mAskHandler.sendEmptyMessage(AskHandler.MSG_OK);
                    }
                });
    }

    private void setError() {


        // All three input panels are hidden, so only the no-network view remains.
        binding.permistionTips.setVisibility(View.GONE);
        binding.content.setVisibility(View.GONE);
        binding.goodQuestion.setVisibility(View.GONE);

        binding.loading.hide();
        binding.noNetworkView.resetData();
        // Clears the reload callback before the view is shown.
        binding.noNetworkView.setReloadCallback(null);

        binding.noNetworkView.setText(R.string.get_fail);

        binding.noNetworkView.show();

        KeyBoardUtils.closeKeyboard(getContext(), binding.question);
    }

    /**
     * Runs only from MSG_OK, after mResult has been set.
     */
    private void setOk() {

        binding.loading.hide();


        // If asking is allowed, the editor and the good-question link are shown, the host's next
        // button is enabled, and the keyboard opens. Otherwise only the permission tips stay
        // visible.
        if(mResult.getData().isAllowAsk()) {

            binding.permistionTips.setVisibility(View.GONE);
            binding.content.setVisibility(View.VISIBLE);
            binding.goodQuestion.setVisibility(View.VISIBLE);

            ((AskQuestionActivity) getActivity()).showNext();
            // Called after showNext so the newly shown button gets its title and colour.
            setMenuColor();


            binding.question.requestFocus();
            KeyBoardUtils.openKeyboard(getContext(), binding.question);
        }else{

            binding.content.setVisibility(View.GONE);
            binding.goodQuestion.setVisibility(View.GONE);
            binding.permistionTips.setVisibility(View.VISIBLE);

            KeyBoardUtils.closeKeyboard(getContext(), binding.question);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.goodQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoodQuestionActivity.open(getContext());
            }
        });
        binding.question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The counter shows the current length, e.g. "12/40". A toast appears only when
                // the length reaches exactly 40; this code does not enforce the limit itself.
                binding.wordCount.setText(s.length() + "/40");

                if (s.length() == 40) {
                    Toast.makeText(getContext(), "不能输入更多了", Toast.LENGTH_SHORT).show();
                }

                // AskFragment3.pushQuestion later reads this store as the question text, so it
                // must hold the latest input.
                GoodQuestionActivity.QuestionStore.getInstance().setQuestion(s.toString());

                setMenuColor();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to QandaActivity with the argument 1.
                QandaActivity.nav2(getActivity(), 1);
            }
        });
    }

    /**
     * Uses the untrimmed text, so input of only spaces turns the button red, while next() trims it
     * and still rejects it.
     */
    private void setMenuColor() {
        String question = binding.question.getText().toString();
        AskQuestionActivity activity = (AskQuestionActivity) getActivity();
        activity.setNextTitle("下一步");
        if (TextUtils.isEmpty(question)) {
            // Grey marks the button as inactive and red marks it as active; the title is reset
            // each time because the host's button is shared between steps.
            activity.setNextColor(0xffB8B8B8);
        } else {
            activity.setNextColor(0xFFF03744);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Closes the keyboard so it does not stay open after the fragment leaves the screen.
        KeyBoardUtils.closeKeyboard(getContext(), binding.question);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_ask1;
    }

    /**
     * Called by the host's next button.
     */
    @Override
    public void next() {

        // Whitespace-only input counts as empty here; for example "  " shows the toast instead of
        // moving on.
        if(TextUtils.isEmpty(binding.question.getText().toString().trim())) {
            Toast.makeText(getContext(), "您还没有输入问题", Toast.LENGTH_SHORT).show();
        } else {
            ((AskQuestionActivity)getActivity()).showAskFragment2();
        }
    }
}
