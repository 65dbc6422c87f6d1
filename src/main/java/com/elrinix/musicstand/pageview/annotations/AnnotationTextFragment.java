/*
 * Hosts an editor for one text annotation: the caller supplies font, size, colour, text and an
 * index through newInstance, and the user edits them in an EditText under a toolbar with a font
 * toggle, a colour spinner and a size popup. Arguments are read in onCreate, then overridden by
 * any values kept in onSaveInstanceState when the view is rebuilt. Every control writes straight
 * into the shared font fields and restyles the EditText at once. Saving or deleting puts the
 * values and the unchanged index into the hosting activity's result and finishes that activity.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.annotations.AnnotationConstants;
import com.elrinix.musicstand.annotations.AnnotationUtils;

import java.util.Arrays;
import java.util.List;

public class AnnotationTextFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String ARG_EDIT_MODE = "edit_mode";
    private static final String ARG_FONT_NAME = "font_name";
    private static final String ARG_FONT_SIZE = "font_size";
    private static final String ARG_FONT_COLOR = "font_color";
    private static final String ARG_FONT_COLOR_VALUE = "font_color_value";
    private static final String ARG_TEXT = "text";
    private static final String ARG_TRACKING_INDEX = "index";

    private static final String KEY_SAVED_TEXT = "saved_text";
    private static final String KEY_SAVED_FONT_NAME = "saved_font_name";
    private static final String KEY_SAVED_FONT_SIZE = "saved_font_size";
    private static final String KEY_SAVED_FONT_COLOR = "saved_font_color";
    private static final String KEY_SAVED_FONT_COLOR_VALUE = "saved_font_color_value";

    /**
     * Screen height in pixels, read in onCreateView; setTextSize scales text against this height
     * minus the toolbar's height.
     */
    private int displayHeight;

    private boolean editMode;
    private String fontName;
    private String fontColor;
    private int fontColorValue;
    /**
     * Kept between 10 and 150 by newInstance, the step buttons and the seek bar mapping.
     */
    private int fontSize;
    private String text;
    /**
     * Returned unchanged in both the save and delete results, so the caller can tell which
     * annotation the result belongs to.
     */
    private int trackingIndex;

    private EditText textEntryEditText;
    private TextView fontToggle;

    private Toolbar toolbar;
    private PopupWindow textSizePopupWindow;
    public AnnotationTextFragment() {
    }

    /**
     * Lowers the size by one, stopping at 10. The label, seek bar and EditText are refreshed even
     * when the size is already 10. The seek bar gets size minus 10, so size 10 maps to progress 0.
     */
    private void decrementFontSize(final TextView fontSizeTextView, final SeekBar fontSizeSeekbar) {
        if (fontSize > 10) {
            fontSize--;
        }
        fontSizeTextView.setText(Integer.toString(fontSize));
        fontSizeSeekbar.setProgress(fontSize - 10);
        setTextSize(textEntryEditText, fontSize);
    }

    private void delete() {
        Intent intent = new Intent();
        intent.putExtra(ARG_TRACKING_INDEX, trackingIndex);
        // Result code 3 and only the index are sent back, unlike save, which uses code 2 and all
        // values.
        requireActivity().setResult(3, intent);
        requireActivity().finish();
    }

    /**
     * Mirror of decrementFontSize, capped at 150, which maps to seek bar progress 140.
     */
    private void incrementFontSize(final TextView fontSizeTextView, final SeekBar fontSizeSeekbar) {
        if (fontSize < 150) {
            fontSize++;
        }
        fontSizeTextView.setText(Integer.toString(fontSize));
        fontSizeSeekbar.setProgress(fontSize - 10);
        setTextSize(textEntryEditText, fontSize);
    }

    public static AnnotationTextFragment newInstance(boolean editMode, String fontName, int fontSize, String fontColor, int fontColorValue, String text, int index) {
        AnnotationTextFragment fragment = new AnnotationTextFragment();

        // clamp the font size to the supported range
        if (fontSize < 10) {
            fontSize = 10;
        } else if(fontSize > 150) {
            fontSize = 150;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_EDIT_MODE, editMode);
        bundle.putString(ARG_FONT_NAME, fontName);
        bundle.putInt(ARG_FONT_SIZE, fontSize);
        bundle.putString(ARG_FONT_COLOR, fontColor);
        bundle.putInt(ARG_FONT_COLOR_VALUE,fontColorValue);
        bundle.putString(ARG_TEXT, text);
        bundle.putInt(ARG_TRACKING_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void save() {
        Intent intent = new Intent();
        intent.putExtra(ARG_FONT_NAME, fontName);
        intent.putExtra(ARG_FONT_SIZE, fontSize);
        intent.putExtra(ARG_FONT_COLOR, fontColor);
        intent.putExtra(ARG_FONT_COLOR_VALUE, fontColorValue);
        // The text is read from the EditText, because the text field only holds the initial or
        // restored value and is not updated while typing.
        intent.putExtra(ARG_TEXT, textEntryEditText.getText().toString());
        intent.putExtra(ARG_TRACKING_INDEX, trackingIndex);
        requireActivity().setResult(2, intent);
        requireActivity().finish();
    }

    private void setTextSize(final TextView textEntry, final int toolSize) {
        // The available height is the screen height minus the toolbar height in pixels, multiplied
        // by the factor for this tool size, so the same size gives larger text on taller screens.
        // The toolbar height is 0 until it has been laid out, which is why onCreateView posts the
        // first call to the toolbar.
        float textSize = PageAnnotationsUtils.convertToolSizeToDrawingTextSize(toolSize) * ((float) this.displayHeight - this.toolbar.getHeight());
        textEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setupInitialTypeFace() {
        // Arial is applied first as the default; only the exact name "Times New Roman" replaces
        // it.
        textEntryEditText.setTypeface(AnnotationUtils.getInstance().getArialTypeface(getActivity()));
        if (fontName.equals("Times New Roman")) {
            textEntryEditText.setTypeface(AnnotationUtils.getInstance().getTimesNewRomanTypeface(getActivity()));
        }
        fontToggle.setText(PageAnnotationsUtils.getFontShortName(getActivity(), fontName).toUpperCase());
    }

    /**
     * Builds a new popup on each call, with a label, a seek bar and up/down buttons that all edit
     * fontSize and resize the EditText live.
     */
    private void showTextSizeSettings(final View anchorView) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getLayoutInflater();
        View textSizePopupView = inflater.inflate(R.layout.text_size_popup, null);

        final TextView currentFontSizeTextView = (TextView) textSizePopupView.findViewById(R.id.current_font_size);
        currentFontSizeTextView.setText(Integer.toString(fontSize));

        final SeekBar fontSizeSeekbar = (SeekBar) textSizePopupView.findViewById(R.id.font_size_seekbar);
        // Progress runs from 0 to 140 and the size is progress plus 10, so progress 14 means size
        // 24.
        final int MAXIMUM_PROGRESS = (150 - 10);
        fontSizeSeekbar.setMax(MAXIMUM_PROGRESS);
        fontSizeSeekbar.setProgress(fontSize - 10);
        fontSizeSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Changes made in code, such as the step buttons moving the bar, are
                        // ignored here, so the size is not changed twice.
                        if (fromUser == false) {
                            return;
                        }

                        fontSize = (progress + 10);
                        seekBar.setProgress(fontSize - 10);
                        currentFontSizeTextView.setText(Integer.toString(fontSize));
                        setTextSize(textEntryEditText, fontSize);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        View fontSizeDownButton = textSizePopupView.findViewById(R.id.font_size_down_button);
        fontSizeDownButton.setOnClickListener(v -> decrementFontSize(currentFontSizeTextView, fontSizeSeekbar));
        View fontSizeUpButton = textSizePopupView.findViewById(R.id.font_size_up_button);
        fontSizeUpButton.setOnClickListener(v -> incrementFontSize(currentFontSizeTextView, fontSizeSeekbar));

        // Focusable and outside-touchable, so a tap outside the popup closes it.
        textSizePopupWindow = new PopupWindow(getActivity());
        textSizePopupWindow.setOutsideTouchable(true);
        textSizePopupWindow.setFocusable(true);

        textSizePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        textSizePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        textSizePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.popup_shadow));
        textSizePopupWindow.setContentView(textSizePopupView);

        // Shifts the popup left by half its width plus a margin, then up by the vertical margin,
        // around the horizontal centre of the size button.
        PopupWindowCompat.showAsDropDown(textSizePopupWindow, anchorView,
                -getResources().getDimensionPixelSize(R.dimen.annotation_font_size_popup_width) / 2 + getResources().getDimensionPixelSize(R.dimen.default_popup_horizontal_margin),
                -getResources().getDimensionPixelSize(R.dimen.default_popup_vertical_margin), Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Any name other than exactly "Arial" switches to Arial, so an unknown font name gives Arial
     * on the first tap.
     */
    private void toggleTypeFace() {
        if ("Arial".equals(fontName)) {
            fontName = "Times New Roman";
            textEntryEditText.setTypeface(AnnotationUtils.getInstance().getTimesNewRomanTypeface(getActivity()));
        } else {
            fontName = "Arial";
            textEntryEditText.setTypeface(AnnotationUtils.getInstance().getArialTypeface(getActivity()));
        }
        fontToggle.setText(PageAnnotationsUtils.getFontShortName(getActivity(), fontName).toUpperCase());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These argument values are the starting point; onCreateView replaces them with saved
        // values when the fragment is rebuilt.
        editMode = requireArguments().getBoolean(ARG_EDIT_MODE);
        fontName = requireArguments().getString(ARG_FONT_NAME);
        fontSize = requireArguments().getInt(ARG_FONT_SIZE);
        fontColor = requireArguments().getString(ARG_FONT_COLOR);
        fontColorValue = requireArguments().getInt(ARG_FONT_COLOR_VALUE);
        text = requireArguments().getString(ARG_TEXT);
        trackingIndex = requireArguments().getInt(ARG_TRACKING_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        displayHeight = getResources().getDisplayMetrics().heightPixels;

        View rootView = inflater.inflate(R.layout.annotation_text_fragment, null);

        // Each saved value overrides the argument only when it is present; a missing string reads
        // as null and a missing int as -1.
        if (savedInstanceState != null) {
            String savedText = savedInstanceState.getString(KEY_SAVED_TEXT, null);
            String savedFontName = savedInstanceState.getString(KEY_SAVED_FONT_NAME, null);
            int savedFontSize = savedInstanceState.getInt(KEY_SAVED_FONT_SIZE, -1);
            String savedFontColor = savedInstanceState.getString(KEY_SAVED_FONT_COLOR, null);
            int savedFontColorValue = savedInstanceState.getInt(KEY_SAVED_FONT_COLOR_VALUE, -1);

            if (savedText != null) {
                text = savedText;
            }
            if (savedFontName != null) {
                fontName = savedFontName;
            }
            if (savedFontSize != -1) {
                fontSize = savedFontSize;
            }
            if (savedFontColor != null) {
                fontColor = savedFontColor;
            }
            if (savedFontColorValue != -1) {
                fontColorValue = savedFontColorValue;
            }
        }

        toolbar = (Toolbar) rootView.findViewById(R.id.annotation_text_toolbar);

        View customToolbarLayout = inflater.inflate(R.layout.annotation_text_custom_actionbar, container, false);

        // The custom bar is pinned to the left of the toolbar and holds the colour spinner and the
        // size button.
        toolbar.addView(customToolbarLayout, new Toolbar.LayoutParams(Gravity.LEFT));

        // The menu is cleared before inflating so the save and delete items are not added twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.annotation_text_menu);
        // Menu clicks go through onOptionsItemSelected, which handles save and delete.
        toolbar.setOnMenuItemClickListener(item -> onOptionsItemSelected(item));

        fontToggle = (TextView) rootView.findViewById(R.id.font_toggle);
        fontToggle.setOnClickListener(v -> toggleTypeFace());

        // TEXT_COLOR_NAMES and TEXT_COLORS must stay parallel: a colour's name is looked up by
        // index in one array while the adapter is built from the other.
        Spinner spinner = (Spinner) customToolbarLayout.findViewById(R.id.color_spinner);
        List<String> textColorNames = Arrays.asList(AnnotationConstants.TEXT_COLOR_NAMES);
        int currentPosition = textColorNames.indexOf(fontColor);
        spinner.setAdapter(new ColorSpinnerAdapter(getActivity(), Arrays.asList(AnnotationConstants.TEXT_COLORS)));
        // A colour name not in the list gives -1, so the spinner falls back to the first entry.
        if (currentPosition != -1) {
            spinner.setSelection(currentPosition);
        } else {
            spinner.setSelection(0, false);
        }
        spinner.setOnItemSelectedListener(this);
        spinner.setVisibility(View.VISIBLE);

        View sizeButton = customToolbarLayout.findViewById(R.id.size_button);


        sizeButton.setOnClickListener(v -> showTextSizeSettings(sizeButton));

        textEntryEditText = (EditText) rootView.findViewById(R.id.annotation_text_entry);
        // The focus request is posted so that it runs once the view is attached.
        textEntryEditText.post(() -> textEntryEditText.requestFocus());
        textEntryEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The hint is shown only while the field is empty and is cleared as soon as any text
            // is typed.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    textEntryEditText.setHint("");
                } else {
                    textEntryEditText.setHint(getString(R.string.annotations_enter_text));
                }
            }
        });

        textEntryEditText.setText(text);
        textEntryEditText.setHorizontallyScrolling(true);
        textEntryEditText.setTextColor(fontColorValue);
        // The cursor is moved to the end only on first creation; the post lets it run after
        // setText has filled the field.
        if (savedInstanceState == null) {
            textEntryEditText.post(() -> textEntryEditText.setSelection(textEntryEditText.getText().length()));
        }

        toolbar.post(() -> setTextSize(textEntryEditText, fontSize));

        // Runs after fontName may have been restored, so the restored font is shown.
        setupInitialTypeFace();

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both parallel arrays, keeping the saved name, the saved value and
        // the shown colour in step.
        fontColor = AnnotationConstants.TEXT_COLOR_NAMES[position];
        fontColorValue = AnnotationConstants.TEXT_COLORS[position];
        textEntryEditText.setTextColor(AnnotationConstants.TEXT_COLORS[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();
        // Each branch ends the hosting activity through delete or save; any other item goes to the
        // default handler.
        if (itemId == R.id.delete_text_annotation) {
            delete();
            return true;
        } else if (itemId == R.id.save_text_annotation) {
            save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A visible size popup is dismissed when the fragment pauses, and its reference is
        // dropped.
        if (textSizePopupWindow != null) {
            if (textSizePopupWindow.isShowing()) {
                textSizePopupWindow.dismiss();
                textSizePopupWindow = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Values are stored under the saved keys that onCreateView reads back; the text comes from
        // the EditText so that unsaved typing is kept.
        outState.putString(KEY_SAVED_TEXT, textEntryEditText.getText().toString());
        outState.putString(KEY_SAVED_FONT_NAME, fontName);
        outState.putInt(KEY_SAVED_FONT_SIZE, fontSize);
        outState.putString(KEY_SAVED_FONT_COLOR, fontColor);
        outState.putInt(KEY_SAVED_FONT_COLOR_VALUE, fontColorValue);
    }
}
