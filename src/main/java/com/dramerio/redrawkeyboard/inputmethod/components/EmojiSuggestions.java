/*
 * Adds an emoji to the word suggestions by matching suggestion words against emoji tag
 * annotations. The tag data loads on a later message of the constructing thread's looper, and
 * until it arrives no lookup starts. Each fetch cancels any running task and clears the last
 * result. It then starts an AsyncTask that searches the tags in the background and, on the main
 * thread, publishes its list to the suggestions field and runs the caller's callback. Callers read
 * that list through getSuggestions.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

import java.util.ArrayList;
import java.util.List;

public class EmojiSuggestions extends InputComponent
{
    // Debugging
    private static final String TAG = "d";

    public EmojiSuggestions(RedrawInputMethodService service)
    {
        super(service);

        // A Handler built without a looper binds to the current thread's looper, so the loading
        // runnable runs after the constructor returns, not inline.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                EmojiTagLoader tl = new EmojiTagLoader(getContext2());
                emojiTags = tl.getLdml();
                if(emojiTags == null)
                    Log.e(TAG, "got null");
            }
        });
    }

    /**
     * Null between a fetch and its task finishing; afterwards it holds either the list with an
     * emoji inserted or the unchanged input list.
     */
    SuggestedWords suggestions = null;

    private EmojiSuggestTask currentTask = null;

    SpecificationLDML emojiTags = null;

    @Override
    public void onSuggestionPicked(SuggestedWords.SuggestedWordInfo suggestion)
    {
        Log.d(TAG, "pickSuggestionManually " + suggestion);
    }

    @Override
    public boolean fetchEmojiSuggestions(SuggestedWords suggestionList, Runnable callback)
    {
        // After this, getSuggestions returns null until the new task completes. cancel(false) lets
        // a running task finish, but its result is dropped by the cancelled check in notifyResult.
        suggestions = null;
        if(currentTask != null)
            currentTask.cancel(false);
        currentTask = null;

        // Returns false when tags have not loaded yet or emoji prediction is off; in both cases no
        // task starts and no callback will run.
        if(emojiTags == null)
            return false;

        if(AppSettings.getInstance().getEmojiPrediction()) {
            currentTask = new EmojiSuggestTask(suggestionList, callback);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }

        return false;
    }

    @Override
    public SuggestedWords getSuggestions()
    {
        return suggestions;
    }

    private class EmojiSuggestTask extends AsyncTask<Void, Void, Boolean>
    {
        private SuggestedWords suggestionList;

        private Runnable callback;

        private SuggestedWords computedSuggestions = null;

        public EmojiSuggestTask(SuggestedWords suggestionList, Runnable callback)
        {
            this.suggestionList = suggestionList;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return computeEmojiSuggestions();
        }

        protected Boolean computeEmojiSuggestions()
        {
            if(isCancelled())
                return false;

            boolean emojiAppended = false;

            int wordCount = suggestionList.c();

            if(wordCount > 0)
            {
                int bestTagMatchIndex = Integer.MIN_VALUE;
                String bestEmoji = "";

                int annotationCount = emojiTags.mAnnotations.list.size();
                for (int i = 0; i < annotationCount; i++) {
                    SpecificationLDML.Annotations.EmojiInfo emojiInfo = emojiTags.mAnnotations.list.get(i);

                    List<String> tags = emojiInfo.getTags();
                    int wordTagCount = tags.size();
                    for (int j = 0; j < wordTagCount; j++) {
                        String word = tags.get(j);
                        for (int k = 0; k < wordCount; k++) {
                            if (suggestionList.b(k).compareToIgnoreCase(word) == 0) {
                                // earlier tags and earlier suggestions rank higher
                                int tagWeight = (j + 1) * 100 + (k + 1) * 100;
                                // The best match has the highest index, which means the smallest j
                                // plus k: j=0,k=0 gives MAX-200 and beats j=1,k=0 at MAX-300. The
                                // comparison is strict, so a tie such as j=0,k=1 against j=1,k=0
                                // keeps the emoji found first in annotation order. tagWeight is at
                                // least 200, so the subtraction cannot overflow.
                                int index = Integer.MAX_VALUE - tagWeight;

                                if (index > bestTagMatchIndex) {
                                    bestTagMatchIndex = index;
                                    bestEmoji = emojiInfo.getEmoji();
                                }
                            }
                        }
                    }
                }

                // An empty bestEmoji means no tag matched any suggestion, and the input list is
                // kept as it is.
                if(!bestEmoji.isEmpty()) {
                    emojiAppended = true;

                    SuggestedWords.SuggestedWordInfo emojiWordInfo = new SuggestedWords.SuggestedWordInfo(bestEmoji, "",
                            1, 1, Dictionary.d, -1, -1);


                    ArrayList<SuggestedWords.SuggestedWordInfo> items = new ArrayList<>();
                    // The emoji lands at index min(2, wordCount). With five words it goes before
                    // the third, giving w0 w1 emoji w2 w3 w4. With one word the loop never reaches
                    // i == 2, and the check below appends it, giving w0 emoji.
                    for (int i = 0; i < wordCount; i++) {

                        if (i == 2) {
                            items.add(emojiWordInfo);
                        }

                        items.add(suggestionList.c(i));
                    }

                    if (wordCount <= 2)
                        items.add(emojiWordInfo);

                    computedSuggestions = new SuggestedWords(items, null, suggestionList.d(), suggestionList.b, suggestionList.c, suggestionList.d,
                            suggestionList.e, suggestionList.f);
                }
            }

            // Falling back to the input list means a finished task publishes a non-null list even
            // when no emoji was added.
            if (computedSuggestions == null)
            {
                computedSuggestions = suggestionList;
            }

            return emojiAppended;
        }

        protected void notifyResult(Boolean result)
        {
            // Only a task not cancelled by a later fetch publishes, so a stale result never
            // overwrites suggestions or triggers the callback.
            if(!isCancelled()) {
                suggestions = computedSuggestions;
                callback.run();
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            notifyResult(result);
        }
    }
}
