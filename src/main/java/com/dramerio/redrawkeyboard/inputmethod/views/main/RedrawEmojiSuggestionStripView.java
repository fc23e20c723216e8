/*
 * Builds a strip of emoji suggestions from the words offered for the text being typed. a(...)
 * clears the old views, stores the incoming words and calls buildEmojiSuggestions, which replaces
 * them with at most three emoji. The emoji come from exact tag matches in annotations loaded once
 * after construction. The SuggestionStripLayoutHelper then lays the result into suggestions_strip,
 * and onClick maps a tapped view back to an entry for the listener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;

public class RedrawEmojiSuggestionStripView extends SuggestionStripView implements View.OnClickListener {

  private final static String logTag = "RedrawEmojiSuggestionStripView";

  private final ViewGroup suggestionsStrip;
  private final ViewGroup emojiStripLayout;
  
  KeyboardThemeResources theme;
  
  /**
   * Holds the words last passed to a(...), which buildEmojiSuggestions then replaces with the
   * emoji found for them; onClick reads it to turn a tapped view's index into an entry.
   */
  private SuggestedWords suggestions = SuggestedWords.e();

  private final SuggestionStripLayoutHelper suggestionStripController;

  // The array of word views
  private final ArrayList<TextView> wordViews = new ArrayList<>();
  // The array of secondary word views
  private final ArrayList<TextView> secondaryWordViews = new ArrayList<>();
  // The array of the divider views
  private final ArrayList<View> dividerViews = new ArrayList<>();
  /**
   * Stays null until the posted loader task runs; while it is null, annotationCount is 0 and no
   * word maps to an emoji.
   */
  private SpecificationLDML ldml = null;

  public RedrawEmojiSuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.emoji_prediction_strip, this);
    emojiStripLayout = (ViewGroup) findViewById(R.id.emoji_suggestions_strip_layout);
    suggestionsStrip = (ViewGroup) findViewById(R.id.suggestions_strip);
    
    // Builds a pool of 18 (6 * 3) views of each kind once and hands the same lists to the layout
    // helper below; every word view sends its taps to onClick.
    for (int i = 0; i < 6 * 3; i++) {
    	final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
	    word.setOnClickListener(this);
	    wordViews.add(word);
	    dividerViews.add(inflater.inflate(R.layout.suggestion_divider, null));
    	final TextView info = new TextView(context, null, R.attr.suggestionWordStyle);
	    // Secondary views use white text at 6dip.
	    info.setTextColor(0xFFFFFFFF);
	    info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
	    secondaryWordViews.add(info);
    }
    
    suggestionStripController = new SuggestionStripLayoutHelper(context, attrs, defStyle,
    		wordViews, dividerViews, secondaryWordViews);

    // A Handler made with no looper binds to the constructing thread's looper, so the annotation
    // load runs on that thread after the constructor has returned rather than inside it.
    Handler h = new Handler();
    h.post(new Runnable() 
    {
    	public void run()
    	{
    		EmojiTagLoader loader = new EmojiTagLoader(getContext());
    		ldml = loader.getLdml();
    		if (ldml == null) {
    			Log.e(logTag, "got null mSpecificationLDML");
    		}
    	}
    });
  }

  /**
   * Passes the theme to the layout helper and paints the suggestions_background view inside the
   * emoji strip with the theme's sized background.
   */
  public void setKeyboardTheme(final KeyboardThemeResources theme)
  {
	  this.theme = theme;
	  suggestionStripController.a(theme);
	  CompatUtils.setBackground(
			  emojiStripLayout.findViewById(R.id.suggestions_background), 
			  theme.sized.background);
  }
  
  public void clearSuggestions() {
    suggestionsStrip.removeAllViews();
    removeSecondaryWordViews();
  }

  /**
   * Secondary views are reused across updates, so each is detached from whatever parent holds it;
   * a view that still has a parent cannot be added to another ViewGroup.
   */
  private void removeSecondaryWordViews() {
	    for (final View infoView : secondaryWordViews) {
	    	final ViewParent parent = infoView.getParent();
	        if (parent instanceof ViewGroup) {
	            final ViewGroup group = (ViewGroup)parent;
	            group.removeView(infoView);
	        }
	    }
  }
  
  /**
   * Maps each incoming word to at most one emoji by exact, case-insensitive tag match and keeps up
   * to three emoji in word order. If no word matches, suggestions becomes SuggestedWords.e(). If
   * oldSuggestions.c() is zero or less, it is left unchanged.
   */
  private void buildEmojiSuggestions() {

	  final SuggestedWords oldSuggestions = suggestions;

	  final int count = oldSuggestions.c();
	  if (count <= 0) {
	      return;
	  }

	  final ArrayList<String> strippedSuggestions = new ArrayList<String>();
	  final int annotationCount = (null == ldml) ? 0 : ldml.mAnnotations.list.size();
	  
	  for (int i = 0; i < count; i++) {
		  final String oldSuggestion = oldSuggestions.b(i);
		  String strippedSuggestion = "";
		  // An empty string marks "no emoji found" for this word and is checked after the
		  // annotation loop.
		  int bestSuggestionScore = Integer.MIN_VALUE;
		  
		  /* iterate through the annotations */
		  for (int currentAnnotationIndex = 0; currentAnnotationIndex < annotationCount; currentAnnotationIndex++) {
			  final SpecificationLDML.Annotations.EmojiInfo info = ldml.mAnnotations.list.get(currentAnnotationIndex);
			  
			  /* 
			   * iterate through the annotation keywords & compare them to the current suggestion 
			   * (exact match only, ignoring case)
			   * */
			  final List<String> strings = info.getTags();
			  final int stringListSize = strings.size();
			  for (int currentStringIndex = 0; currentStringIndex < stringListSize; currentStringIndex++) {
				  if (oldSuggestion.compareToIgnoreCase(strings.get(currentStringIndex)) == 0) {
					  // Earlier tags score higher: for the first word (i = 0), a match at tag
					  // index 0 scores MAX_VALUE - 200 and one at index 2 scores MAX_VALUE - 400.
					  // The (i + 1) term is the same for every match of one word, so it does not
					  // change the winner; on equal scores the strict > keeps the earlier
					  // annotation.
					  final int suggestionScore = (Integer.MAX_VALUE - (currentStringIndex + 1) * 100 - (i+1) * 100);
					  if(suggestionScore > bestSuggestionScore) {
						bestSuggestionScore = suggestionScore;
						strippedSuggestion = info.getEmoji();
					  }
				  }
			  }
		  }
		  if (strippedSuggestion.isEmpty() == false) {
			  strippedSuggestions.add(strippedSuggestion);
			  // Scanning stops once three emoji are collected; two words that map to the same
			  // emoji each add it.
			  if (strippedSuggestions.size() >= 3) {
				  break;
			  }
		  }
	  }
	  if (strippedSuggestions.isEmpty() == false) {
		   final ArrayList<SuggestedWords.SuggestedWordInfo> newSuggestionsInfo = new ArrayList<SuggestedWords.SuggestedWordInfo>();
		   for (String strippedSuggestion : strippedSuggestions) {
			   // Each emoji becomes a SuggestedWordInfo with an empty second string and the fixed
			   // arguments 1, 1, Dictionary.d, -1, -1.
			   newSuggestionsInfo.add(new SuggestedWords.SuggestedWordInfo(strippedSuggestion, "",
					   1, 1, Dictionary.d, -1, -1));
		   }
		   // The remaining constructor arguments are copied from the incoming object, so only the
		   // word list changes.
		   suggestions = new SuggestedWords(newSuggestionsInfo, null,
				   oldSuggestions.d(), oldSuggestions.b, oldSuggestions.c,
				   oldSuggestions.d, oldSuggestions.e, oldSuggestions.f);
	  }
	  else
	  {
		  suggestions = SuggestedWords.e();
	  }
  }
  
  @Override
  public void a(final SuggestedWords suggestions, boolean dismissGestureFloatingPreviewText) {
    // The order matters: old views are cleared, the emoji list is built from the new words, and
    // only the resulting list is handed to the layout helper.
    clearSuggestions();

    this.suggestions = suggestions;
    buildEmojiSuggestions();

    suggestionStripController.a(getContext(), this.suggestions, suggestionsStrip, this);

  }
  
  @Override
  public void onClick(final View view) {
      final Object tag = view.getTag();
      // Views without an Integer tag, or whose index is at or above suggestions.c(), are ignored
      // before the entry is fetched and passed to the listener.
      if (!(tag instanceof Integer)) {
          return;
      }
      final int index = (Integer)tag;
      if (index >= suggestions.c()) {
          return;
      }

      final SuggestedWords.SuggestedWordInfo wordInfo = suggestions.c(index);
      getListener().a(wordInfo);
  }  
}
