/*
 * Runs the theme editor: a live keyboard preview above rows for background color, key colors,
 * label colors, key shape and key transparency, plus an optional photo background. onCreateView
 * looks up the views, then wires the background row, then the color rows. Each handler changes the
 * CustomThemeController singleton and redraws the preview from its applied ThemeSelection. A photo
 * goes through a runtime permission check, the system picker (request 91) and the UCrop cropper
 * (request 92) before it is applied. The done button saves and returns RESULT_OK to the activity.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.q;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.SpacingItemDecoration;
import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.drawing.KeyDrawables;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSetAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.KeyLayoutAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes.KeySelectAdapter;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.redrawkeyboard.inputmethod.components.TranslationInputHandler;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeProvider;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * Theme editor screen. Every selector writes into CustomThemeController and then calls
 * refreshKeyboardTheme to redraw the live preview.
 */
public class CustomKeyboardFragment extends Fragment {

    /**
     * Receives a background color from the applied colors on every refresh, and is handed to
     * saveCurrent when the user saves.
     */
    private LinearLayout previewContainer;

    private View rootView;
    private FloatingActionButton doneButton;
    private RecyclerView keyColorRecycler;
    private RecyclerView labelColorRecycler;
    private RecyclerView keyShapeRecycler;

    private TextView transparencyValue;
    private SeekBar transparencySeekBar;

    private RecyclerView backgroundRecycler;
    private ImageView backgroundImage;
    private ImageView useImage;
    /**
     * The visibility of this view doubles as the on/off state of the photo background. The use and
     * remove handlers read it to decide whether to act.
     */
    private View useSelector;
    private ImageView removeImage;

    private RedrawKeyboardContainer keyboardContainer;
    private RedrawSuggestionStripView suggestionStrip;
    private RedrawKeyboardView keyboardView;
    private RedrawNumbersView numbersView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews must run first because both selector setups use the recyclers, seek bar and
        // image views it looks up. It also calls refreshKeyboardTheme, so the preview already
        // shows the applied theme before any selector fires.
        rootView = inflater.inflate(R.layout.fragment_custom_keyboard, container, false);

        initViews();
        initBackgroundSelector();
        initColorSelectors();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logScreenPath(new String[]{"create-theme"});
    }

    private void initViews() {

        previewContainer = (LinearLayout) rootView.findViewById(R.id.image_keyboard_preview);

        doneButton = (FloatingActionButton) rootView.findViewById(R.id.fab_done);

        backgroundRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_background_color);
        keyColorRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_key_color);
        labelColorRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_label_color);
        keyShapeRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_key_shape);

        transparencyValue = (TextView) rootView.findViewById(R.id.text_key_transparency_value);
        transparencySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_key_transparency);

        backgroundImage = (ImageView) rootView.findViewById(R.id.image_background);
        useSelector = rootView.findViewById(R.id.selector_use);
        removeImage = (ImageView) rootView.findViewById(R.id.image_remove);
        useImage = (ImageView) rootView.findViewById(R.id.image_use);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleApiHelper.getInstance().createThemeAchievement();
                // Saving runs before setResult and finish, so the theme is stored by the time the
                // caller sees RESULT_OK.
                CustomThemeController.getInstance().saveCurrent(previewContainer);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("extra_theme", 999999999);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImagePick();
            }
        });


        // setup view
        if (!CustomThemeController.getInstance().hasBackgroundFile()) {
            // With no saved background file there is no thumbnail to offer. The use option and its
            // selector are hidden and only the remove option shows, which reads as the photo
            // background being off.
            useSelector.setVisibility(View.GONE);
            useImage.setVisibility(View.GONE);
            removeImage.setVisibility(View.VISIBLE);
        } else {
            // With a file present, the thumbnail is shown and the selector mirrors the stored
            // usesBackground flag. This keeps the visibility-as-state rule of useSelector in step
            // with the controller.
            useImage.setVisibility(View.VISIBLE);
            showUseImage();

            if (CustomThemeController.getInstance().usesBackground()) {
                useSelector.setVisibility(View.VISIBLE);
            } else {
                useSelector.setVisibility(View.GONE);
            }
        }

        suggestionStrip = (RedrawSuggestionStripView) rootView.findViewById(R.id.suggestion_strip_view);
        keyboardContainer = (RedrawKeyboardContainer) rootView.findViewById(R.id.keyboard_container);
        numbersView = (RedrawNumbersView) rootView.findViewById(R.id.kbd_numbers_view);
        keyboardView = (RedrawKeyboardView) rootView.findViewById(R.id.keyboard);

        // The preview keyboard gets a null EditorInfo and has shortcut, suggestion and voice keys
        // turned off. Its subtype is created from the hosting activity.
        KeyboardLayoutParams keyboardParams = new KeyboardLayoutParams.Builder()
                .setEditorInfo(null)
                .setKeyboard(new q(TranslationInputHandler.createSubtype(getActivity())))
                .setShortcutEnabled(false)
                .setSuggestionsEnabled(false)
                .setVoiceEnabled(false)
                .build();

        keyboardView.setKeyboardLayoutParams(keyboardParams);
        // Key, label, hint and preview font sizes are read from AppSettings when the preview is
        // built.
        keyboardView.setKeyboardTextSizes(new KeyboardTextSizes(
                AppSettings.getInstance().getCharKeyFontSize(),
                AppSettings.getInstance().getLabelKeyFontSize(),
                AppSettings.getInstance().getCharKeyHintFontSize(),
                AppSettings.getInstance().getPreviewFontSize()
        ));

        // The numbers row is hidden, and refreshKeyboardTheme never updates it, so it keeps the
        // ThemeManager theme set below.
        numbersView.setVisibility(View.GONE);

        List<LanguageItem> languageItems = LanguageManager.getInstance().getSavedLanguages();
        // indexOf returns -1 when the current language is not among the saved ones, and that value
        // is passed to setLanguages unchanged.
        int current = languageItems.indexOf(LanguageManager.getInstance().getCurrentLanguage());

        keyboardView.setLanguages(languageItems, current);

        // All four views first get the active ThemeManager resources. The refreshKeyboardTheme
        // call after them replaces the resources of the keyboard, strip and container with ones
        // built from the edited selection.
        keyboardContainer.setKeyboardTheme(ThemeManager.getInstance().getThemeResources());
        keyboardView.setKeyboardTheme(ThemeManager.getInstance().getThemeResources());
        suggestionStrip.setKeyboardTheme(ThemeManager.getInstance().getThemeResources());
        numbersView.setKeyboardTheme(ThemeManager.getInstance().getThemeResources());

        refreshKeyboardTheme();
    }

    /**
     * Apply initial parameters and populate the background selection view
     */
    private void initBackgroundSelector() {

        // Positions in this row map directly to applyColor on the controller's color list.
        final KeyAdapter keyAdapter = new KeyAdapter(getActivity(), CustomThemeController.getInstance().getColorList());
        keyAdapter.setSelectionListener(new ColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int position) {

                CustomThemeController.getInstance().applyColor(position);
                refreshKeyboardTheme();
            }
        });
        backgroundRecycler.setAdapter(keyAdapter);
        final LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        backgroundRecycler.setLayoutManager(backgroundLayoutManager);

        // SpacingItemDecoration receives the row's item count, the circle size and the tablet
        // flag, so spacing is worked out for this row alone.
        int dimen = (int)getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        backgroundRecycler.addItemDecoration(new SpacingItemDecoration(keyAdapter.getItemCount(), dimen, false, isTablet));

        useImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the state actually changes: the selector becomes visible, the
                // flag is stored and the drawable is applied. enableCustomBackground already
                // refreshes, so the preview is rebuilt twice per click.
                if (useSelector.getVisibility() != View.VISIBLE) {
                    useSelector.setVisibility(View.VISIBLE);
                    CustomThemeController.getInstance().setUsesBackground(true);
                    enableCustomBackground();
                    refreshKeyboardTheme();
                }
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse of the use handler, acting only while the background is on.
                // removeCustomBackground clears only the drawable, which is why the flag is reset
                // here.
                if (useSelector.getVisibility() == View.VISIBLE) {
                    useSelector.setVisibility(View.GONE);
                    CustomThemeController.getInstance().setUsesBackground(false);
                    removeCustomBackground();
                    refreshKeyboardTheme();
                }
            }
        });
    }

    /**
     * Apply the adapters for the color sets
     */
    private void initColorSelectors() {

        // One progress value drives the label text, the KeyDrawables alpha percent and
        // setAppliedSize on the controller. For example, progress 40 shows "40" and sets an alpha
        // percent of 40.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                transparencyValue.setText(Integer.toString(progress));
                KeyDrawables.setAlphaPercent(progress);
                CustomThemeController.getInstance().setAppliedSize(progress);
                refreshKeyboardTheme();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The listener is attached before this call, so restoring the stored value runs the same
        // path as a user drag. SeekBar reports the change only when the value differs from the
        // bar's current progress, so a stored 0 on a fresh bar triggers nothing.
        int sizeIndex = CustomThemeController.getInstance().getSizeIndex();
        transparencySeekBar.setProgress(sizeIndex);

        // Unlike the color rows, the shape adapter also receives the controller's editing config
        // and reports picks through its own OnItemSelectedListener.
        final KeySelectAdapter keyShapeAdapter = new KeySelectAdapter(
                getContext(),
                CustomThemeController.getInstance().getIconList(),
                CustomThemeController.getInstance().getEditingConfig());
        keyShapeAdapter.setOnItemSelectedListener(new KeySelectAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                CustomThemeController.getInstance().applyIcon(position);
                refreshKeyboardTheme();
            }
        });

        // Going by the code, the key color row shows the controller's style list and applies picks
        // with applyStyle.
        final ColorSetAdapter keyColorAdapter = new ColorSetAdapter(getActivity(), CustomThemeController.getInstance().getStyleList());
        keyColorAdapter.setSelectionListener(new ColorAdapter.OnColorSelectListener() {

            @Override
            public void onColorSelected(int position) {
                CustomThemeController.getInstance().applyStyle(position);
                refreshKeyboardTheme();
            }
        });

        // Going by the code, the label color row shows the controller's shape list and applies
        // picks with applyShape.
        final KeyLayoutAdapter labelColorAdapter = new KeyLayoutAdapter(getActivity(), CustomThemeController.getInstance().getShapeList());
        labelColorAdapter.setSelectionListener(new ColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int position) {
                CustomThemeController.getInstance().applyShape(position);
                refreshKeyboardTheme();
            }
        });


        keyColorRecycler.setAdapter(keyColorAdapter);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        keyColorRecycler.setLayoutManager(colorLayoutManager);

        int dimen = (int)getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        // The tablet flag read here is reused for the label and shape rows below.
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        keyColorRecycler.addItemDecoration(new SpacingItemDecoration(keyColorAdapter.getItemCount(), dimen, false, isTablet));


        labelColorRecycler.setAdapter(labelColorAdapter);
        LinearLayoutManager labelColorLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        labelColorRecycler.setLayoutManager(labelColorLayoutManager);

        int dimen4 = (int)getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        labelColorRecycler.addItemDecoration(new SpacingItemDecoration(labelColorAdapter.getItemCount(), dimen4, false, isTablet));

        keyShapeRecycler.setAdapter(keyShapeAdapter);
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        keyShapeRecycler.setLayoutManager(shapeLayoutManager);

        // The shape row is spaced using the key item dimension instead of the circle size used by
        // the color rows.
        int dimen5 = (int)getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_key);
        keyShapeRecycler.addItemDecoration(new SpacingItemDecoration(keyShapeAdapter.getItemCount(), dimen5, false, isTablet));
    }

    /**
     * Try and open image picker flow if we have the correct permissions
     */
    public void requestImagePick() {

        // From Android 6.0 (M) onward the read-storage permission must be granted at runtime. On
        // older versions, or once it is granted, the picker opens directly. Request code 2 links
        // the request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Both branches below request the permission; the rationale dialog only puts a
            // confirmation step in front of the request.
            final boolean shouldShowButtonResult = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The explanation dialog appears when the system reports a rationale is needed, which
            // is after an earlier denial. Otherwise permission is requested
            // straight away.
            if (shouldShowButtonResult) {

                showPermissionRationale(getString(R.string.personalize_dialog_request_permission), new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Only the OK button requests again. Cancel just dismisses the dialog and
                        // leaves the picker closed.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                });

            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }

        } else {

            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults, as from an interrupted request, counts as a denial and shows the
        // toast. Request codes other than 2 go to super.
        if (requestCode == 2) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openImagePicker();

            } else {

                Toast.makeText(getActivity(), getString(R.string.personalize_snack_permission_denied), Toast.LENGTH_SHORT).show();
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that is not OK, including a cancelled pick or crop, ends here with no change
        // of state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 91:
                // This case handles the picker's result. The picked URI becomes the crop source.
                // If there is no URI, or the controller cannot prepare a file, nothing further
                // happens.
                if (null != data && data.getData() != null) {

                    // file the cropped image is written to
                    File newBgFile = CustomThemeController.getInstance().prepareBackgroundFile();
                    if (newBgFile != null) {
                        Uri destinationUri = Uri.fromFile(newBgFile);
                        if (destinationUri != null) {
                            UCrop.Options options = new UCrop.Options();
                            // The cropper's status bar, toolbar and widgets are colored from the
                            // app's primary, primary-dark and accent color resources.
                            options.setStatusBarColor(getColorResource(R.color.colorPrimaryDark));
                            options.setToolbarColor(getColorResource(R.color.colorPrimary));
                            options.setActiveWidgetColor(getColorResource(R.color.colorAccent));

                            options.setToolbarTitle(getString(R.string.activity_ucrop_keyboard_title));
                            // start cropper
                            Intent intent = UCrop.of(data.getData(), destinationUri)
                                    .withAspectRatio(8.0F, 5.0F)
                                    .withMaxResultSize(600, 375)
                                    .withOptions(options)
                                    .getIntent(getContext());
                            // The cropper writes into the prepared file. The 8:5 ratio and the
                            // 600x375 limit agree (600 / 375 = 1.6 = 8 / 5), so a full-size result
                            // is exactly 600x375. It reports back under request 92.
                            startActivityForResult(intent, 92);
                        }
                    }
                }
                break;
            case 92: {
                // The returned Intent is not read; this case relies on the cropped image now
                // sitting in the file prepared for request 91. It turns the background on, shows
                // the selector and thumbnail, and reloads the thumbnail before applying the image.
                CustomThemeController.getInstance().setUsesBackground(true);
                useSelector.setVisibility(View.VISIBLE);
                useImage.setVisibility(View.VISIBLE);
                showUseImage();
                enableCustomBackground();
            } break;
        }
    }

    /**
     * Enable the custom background
     */
    private void enableCustomBackground() {

        // Applies the background drawable on the controller and rebuilds the preview from it.
        CustomThemeController.getInstance().applyBackgroundDrawable();
        refreshKeyboardTheme();
    }

    /**
     * Remove the custom background
     */
    private void removeCustomBackground() {

        // Clears only the drawable held in colorConstants of the applied config. The
        // usesBackground flag is left to the caller.
        CustomThemeController.getInstance().getAppliedConfig().colorConstants.clearDrawable();
        refreshKeyboardTheme();
    }

    /**
     * Set the use image data
     */
    private void showUseImage() {

        // Attach current background drawable
        final Drawable bgDrawable = CustomThemeController.getInstance().getBackgroundDrawable();
        // When the controller has no drawable, the thumbnail keeps whatever image it showed
        // before.
        if (bgDrawable != null) {
            useImage.setImageDrawable(bgDrawable);
        }
    }

    /**
     * Create a picker intent flow
     */
    private void openImagePicker() {

        // ACTION_PICK on external images is wrapped in a chooser. Request 91 routes the result to
        // the first case of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.personalize_image_app_chooser_title)), 91);
    }

    /**
     * Display the permission rationale and ask to continue
     */
    private void showPermissionRationale(String permissionError, MaterialDialog.SingleButtonCallback positiveCallback) {

        // onPositive runs the callback the caller passed in, while the negative button only
        // dismisses.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                .content(permissionError)
                .negativeText(R.string.generic_cancel)
                .positiveText(R.string.generic_ok)
                .onPositive(positiveCallback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.show();
    }

    /**
     * Runs after every change and builds fresh KeyboardThemeResources from the applied selection
     * each time. The hidden numbers row is not updated here.
     */
    private void refreshKeyboardTheme() {

        // grab the applied theme
        final ThemeSelection selection = CustomThemeController.getInstance().getAppliedConfig();

        // create resources
        KeyboardThemeResources res = CustomThemeProvider.buildResources(getContext(), selection);

        // set resources on the main view
        keyboardView.setKeyboardTheme(res);
        suggestionStrip.setKeyboardTheme(res);
        keyboardContainer.setKeyboardTheme(res);
        // The preview background takes colorConstants.lightColor.
        previewContainer.setBackgroundColor(selection.colorConstants.lightColor);
    }

    public void resetThemeDefaults() {
        // CustomActivity calls this when the user confirms leaving the editor.
        CustomThemeController.getInstance().restorePending();
    }

    private int getColorResource(int colorRes) {
        // Resolves a color resource to a color int through ContextCompat; used for the UCrop
        // options.
        return ContextCompat.getColor(getContext(), colorRes);
    }
}
