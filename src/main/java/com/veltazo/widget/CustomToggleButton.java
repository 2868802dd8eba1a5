/*
 * Shows between one and eight compass-direction toggle buttons, drawn from a pool of nine inflated
 * buttons, and reports each click-driven selection change to an optional listener. The constructor
 * inflates the layout, shows the eight-button row and clears all selections. setDirections then
 * picks the layout for the number of directions, labels the visible buttons in compass order and
 * selects them. visibleButtons is the state shared between these steps: each layout method fills
 * it left to right, and both labelling and setButtonsInitialState find buttons through it. onClick
 * toggles the clicked button, optionally enforcing a single selection, and then notifies the
 * listener.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltazo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class CustomToggleButton extends ConstraintLayout implements View.OnClickListener {

    private Button singleButton;
    private Button leftButton;
    private Button rightButton;
    private Button toggleButton2;
    private Button toggleButton3;
    private Button toggleButton4;
    private Button toggleButton5;
    private Button toggleButton6;
    private Button toggleButton7;
    /**
     * When true, clicking an unselected button first clears all nine buttons; when false, each
     * button toggles on its own. The field defaults to false.
     */
    private boolean singleSelectMode;
    /**
     * Holds the buttons of the current layout in on-screen order, leftButton first and rightButton
     * last. Every layout method either reassigns or refills it.
     */
    ArrayList<Button> visibleButtons = new ArrayList<>();
    /**
     * Fixed clockwise compass order, used to sort incoming directions before they are assigned to
     * buttons.
     */
    ArrayList<String> directions = new ArrayList<>(Arrays.asList("N", "NE", "E", "SE", "S", "SW", "W", "NW"));

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList<Boolean> buttonsState = new ArrayList<>();
        // Starts at 8, so the first layout shows the full row before setDirections supplies the
        // real count.
        buttonCount = 8;

        initViews(context);
    }

    /**
     * Sends the button's label as the direction, together with its new selected state. Nothing is
     * sent while no listener is set.
     */
    private void notifySelectListener(Button button){
        if (selectListener != null) {
            selectListener.onButtonSelected(button.getText().toString(), button.isSelected());
        }
    }

    private void setupButtons(){
        // Selection is cleared first. This reset, like any setSelected call outside onClick, never
        // reaches the select listener.
        deselectAll();

        setButtonsClickListener(this);

    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find the nine buttons.
        if (inflater != null) {
            inflater.inflate(R.layout.view_custom_toggle_button_2, this, true);
        }

        singleButton = findViewById(R.id.singleButton);
        leftButton = findViewById(R.id.leftButton);
        rightButton = findViewById(R.id.rightButton);

        toggleButton2 = findViewById(R.id.toggleButton2);
        toggleButton3 = findViewById(R.id.toggleButton3);
        toggleButton4 = findViewById(R.id.toggleButton4);
        toggleButton5 = findViewById(R.id.toggleButton5);
        toggleButton6 = findViewById(R.id.toggleButton6);
        toggleButton7 = findViewById(R.id.toggleButton7);

        // Order matters here. layoutButtons needs the button fields bound above, and setupButtons
        // then clears the selection on all nine buttons, visible or not.
        layoutButtons();

        setupButtons();
    }

    private void layoutButtons() {
        // The list is cleared first because only the single-button case appends to it; the other
        // cases replace it. A count outside 1 to 8 matches no case, so the list stays empty and
        // visibility is left unchanged.
        visibleButtons.clear();
        switch (buttonCount) {
            case 1:
                showSingleButton();
                break;
            case 2:
                showTwoButtons();
                break;
            case 3:
                showThreeButtons();
                break;
            case 4:
                showFourButtons();
                break;
            case 5:
                showFiveButtons();
                break;
            case 6:
                showSixButtons();
                break;
            case 7:
                showSevenButtons();
                break;
            case 8:
                showEightButtons();
                break;
        }
    }

    /**
     * Clears all nine buttons, including the ones the current layout hides.
     */
    private void deselectAll(){
        singleButton.setSelected(false);
        leftButton.setSelected(false);
        rightButton.setSelected(false);
        toggleButton2.setSelected(false);
        toggleButton3.setSelected(false);
        toggleButton4.setSelected(false);
        toggleButton5.setSelected(false);
        toggleButton6.setSelected(false);
        toggleButton7.setSelected(false);
    }


    /**
     * Each layout method sets the visibility of all nine buttons, so switching from any layout to
     * any other leaves no button from the previous one showing.
     */
    private void showSingleButton() {
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
        toggleButton2.setVisibility(GONE);
        toggleButton3.setVisibility(GONE);
        toggleButton4.setVisibility(GONE);
        toggleButton5.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        singleButton.setVisibility(VISIBLE);
        visibleButtons.add(singleButton);
    }

    /**
     * From two buttons up, leftButton and rightButton form the ends of the row and toggleButton2
     * onward fill the middle in numeric order. The single-button layout uses singleButton alone.
     */
    private void showTwoButtons() {
        singleButton.setVisibility(GONE);
        toggleButton2.setVisibility(GONE);
        toggleButton3.setVisibility(GONE);
        toggleButton4.setVisibility(GONE);
        toggleButton5.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, rightButton));
    }

    private void showThreeButtons() {
        singleButton.setVisibility(GONE);
        toggleButton3.setVisibility(GONE);
        toggleButton4.setVisibility(GONE);
        toggleButton5.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, rightButton));
    }

    private void showFourButtons() {
        singleButton.setVisibility(GONE);
        toggleButton4.setVisibility(GONE);
        toggleButton5.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        toggleButton3.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, toggleButton3, rightButton));
    }

    private void showFiveButtons() {
        singleButton.setVisibility(GONE);
        toggleButton5.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        toggleButton3.setVisibility(VISIBLE);
        toggleButton4.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, toggleButton3, toggleButton4, rightButton));
    }

    private void showSixButtons() {
        singleButton.setVisibility(GONE);
        toggleButton6.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        toggleButton3.setVisibility(VISIBLE);
        toggleButton4.setVisibility(VISIBLE);
        toggleButton5.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, toggleButton3, toggleButton4, toggleButton5, rightButton));
    }

    private void showSevenButtons() {
        singleButton.setVisibility(GONE);
        toggleButton7.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        toggleButton3.setVisibility(VISIBLE);
        toggleButton4.setVisibility(VISIBLE);
        toggleButton5.setVisibility(VISIBLE);
        toggleButton6.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, toggleButton3, toggleButton4, toggleButton5, toggleButton6, rightButton));
    }

    /**
     * With eight buttons every direction gets its own slot: N goes on leftButton, NE through W on
     * toggleButton2 through toggleButton7, and NW on rightButton.
     */
    private void showEightButtons() {
        singleButton.setVisibility(GONE);
        toggleButton2.setVisibility(VISIBLE);
        toggleButton3.setVisibility(VISIBLE);
        toggleButton4.setVisibility(VISIBLE);
        toggleButton5.setVisibility(VISIBLE);
        toggleButton6.setVisibility(VISIBLE);
        toggleButton7.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);

        visibleButtons = new ArrayList<>(Arrays.asList(leftButton, toggleButton2, toggleButton3, toggleButton4, toggleButton5, toggleButton6, toggleButton7, rightButton));
    }

    /**
     * Walks the fixed compass list rather than the set, so the result follows N, NE, E through NW
     * whatever the hash order, and any string outside those eight is dropped. For example, {W, N,
     * x} gives [N, W].
     */
    private ArrayList<String> getOrderedDirections(HashSet<String> unorderedDirections){
        ArrayList<String> orderedDirections = new ArrayList<>();
        for (String direction: directions){
            if(unorderedDirections.contains(direction)){
                orderedDirections.add(direction);
            }
        }
        return orderedDirections;
    }

    /**
     * All nine buttons share one listener, and onClick tells them apart by view id.
     */
    private void setButtonsClickListener(OnClickListener listener){
        singleButton.setOnClickListener(listener);
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        toggleButton2.setOnClickListener(listener);
        toggleButton3.setOnClickListener(listener);
        toggleButton4.setOnClickListener(listener);
        toggleButton5.setOnClickListener(listener);
        toggleButton6.setOnClickListener(listener);
        toggleButton7.setOnClickListener(listener);
    }

    /**
     * Stays null until setOnButtonSelectListener is called; notifySelectListener skips the
     * callback while it is null.
     */
    private ButtonSelectListener selectListener;
    /**
     * Number of buttons to show, from 1 to 8, which layoutButtons turns into a layout.
     */
    private int buttonCount;


    /**
     * Receives the clicked button's text as the direction and its selected state after the toggle.
     */
    public interface ButtonSelectListener{
        void onButtonSelected(String direction, boolean isSelected);
    }

    public void setDirections(HashSet<String> directions){
        // An empty set hides the whole widget and leaves the buttons and visibleButtons as they
        // were.
        if (directions.isEmpty()) {
            setVisibility(GONE);
        } else {
            // The count includes every entry of the set, while only recognised compass names get a
            // label below. For example, {S, N, E} shows three buttons labelled N on leftButton, E
            // on toggleButton2 and S on rightButton.
            buttonCount = directions.size();
            layoutButtons();

            ArrayList<String> orderedDirections = getOrderedDirections(directions);

            // Each labelled button is also marked selected, so after this call the widget shows
            // all its directions as on. Visible buttons past the recognised names keep their
            // previous text and state.
            for (int i = 0; i < orderedDirections.size(); i++) {
                visibleButtons.get(i).setText(orderedDirections.get(i));
                visibleButtons.get(i).setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Every case follows the same pattern. In single-select mode, an unselected button clears
        // all nine and becomes the only selected one; otherwise, or when it is already selected,
        // it just flips its own state. The listener is told afterwards, so it sees the new state.
        switch (view.getId()) {
            case R.id.leftButton:
                if (singleSelectMode && !leftButton.isSelected()){
                    deselectAll();
                    leftButton.setSelected(!leftButton.isSelected());
                }else {
                    leftButton.setSelected(!leftButton.isSelected());
                }
                notifySelectListener(leftButton);
                break;

            case R.id.rightButton:
                if (singleSelectMode && !rightButton.isSelected()){
                    deselectAll();
                    rightButton.setSelected(!rightButton.isSelected());
                }else {
                    rightButton.setSelected(!rightButton.isSelected());
                }
                notifySelectListener(rightButton);
                break;

            // singleButton gets the same handling; only the one-button layout shows it.
            case R.id.singleButton:
                if (singleSelectMode && !singleButton.isSelected()){
                    deselectAll();
                    singleButton.setSelected(!singleButton.isSelected());
                }else {
                    singleButton.setSelected(!singleButton.isSelected());
                }
                notifySelectListener(singleButton);
                break;

            case R.id.toggleButton2:
                if (singleSelectMode && !toggleButton2.isSelected()){
                    deselectAll();
                    toggleButton2.setSelected(!toggleButton2.isSelected());
                }else {
                    toggleButton2.setSelected(!toggleButton2.isSelected());
                }
                notifySelectListener(toggleButton2);
                break;

            case R.id.toggleButton3:
                if (singleSelectMode && !toggleButton3.isSelected()){
                    deselectAll();
                    toggleButton3.setSelected(!toggleButton3.isSelected());
                }else {
                    toggleButton3.setSelected(!toggleButton3.isSelected());
                }
                notifySelectListener(toggleButton3);
                break;

            case R.id.toggleButton4:
                if (singleSelectMode && !toggleButton4.isSelected()){
                    deselectAll();
                    toggleButton4.setSelected(!toggleButton4.isSelected());
                }else {
                    toggleButton4.setSelected(!toggleButton4.isSelected());
                }
                notifySelectListener(toggleButton4);
                break;
            case R.id.toggleButton5:
                if (singleSelectMode && !toggleButton5.isSelected()){
                    deselectAll();
                    toggleButton5.setSelected(!toggleButton5.isSelected());
                }else {
                    toggleButton5.setSelected(!toggleButton5.isSelected());
                }
                notifySelectListener(toggleButton5);
                break;

            case R.id.toggleButton6:
                if (singleSelectMode && !toggleButton6.isSelected()){
                    deselectAll();
                    toggleButton6.setSelected(!toggleButton6.isSelected());
                }else {
                    toggleButton6.setSelected(!toggleButton6.isSelected());
                }
                notifySelectListener(toggleButton6);
                break;

            case R.id.toggleButton7:
                if (singleSelectMode && !toggleButton7.isSelected()){
                    deselectAll();
                    toggleButton7.setSelected(!toggleButton7.isSelected());
                }else {
                    toggleButton7.setSelected(!toggleButton7.isSelected());
                }
                notifySelectListener(toggleButton7);
                break;
        }
    }


    /**
     * Matches each given direction against the current labels of the visible buttons, which
     * setDirections assigns, and deselects every match. Unmatched directions and hidden buttons
     * are ignored, and the listener is not notified.
     */
    public void setButtonsInitialState(HashSet<String> state){
        for (String direction: state){
            for (Button button : visibleButtons){
                if (button.getText().equals(direction)){
                    button.setSelected(false);
                }
            }
        }
    }


    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnButtonSelectListener(ButtonSelectListener listener){
        this.selectListener = listener;
    }
}
