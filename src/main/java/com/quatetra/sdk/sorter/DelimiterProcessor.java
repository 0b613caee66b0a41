/*
 * Contract for one delimiter pair: its characters, minimum run length and matching step.
 */
package com.quatetra.sdk.sorter;

import com.quatetra.sdk.markdown.DelimiterRun;

public interface DelimiterProcessor {

    char getOpeningCharacter();

    char getClosingCharacter();

    int process(DelimiterRun opener, DelimiterRun closer);

    int getMinLength();
}
