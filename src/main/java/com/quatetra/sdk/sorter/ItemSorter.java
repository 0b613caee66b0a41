package com.quatetra.sdk.sorter;

import com.quatetra.sdk.markdown.DelimiterRun;

public interface ItemSorter {

    char getGroup();

    char getKind();

    int compare(DelimiterRun opener, DelimiterRun closer);

    int getOrder();
}
