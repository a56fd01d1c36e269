/*
 * Adapts one call from PageCatalogGroupInterGenerator to the raw Consumer interface. The
 * constructor captures seven lists and an index, and each accept call forwards all eight, plus the
 * consumed element, to _lambda$codeLang$4.
 */
package com.taldemex.xmlgenerator.generators;

import java.util.List;
import java.util.function.Consumer;

public final class CodeLangConsumer implements Consumer {

    public final List firstList;
    public final int index;
    public final List secondList;
    public final List thirdList;
    public final List fourthList;
    public final List fifthList;
    public final List sixthList;
    public final List seventhList;

    public CodeLangConsumer(List firstList, int index, List secondList, List thirdList, List fourthList, List fifthList, List sixthList, List seventhList) {
        this.firstList = firstList;
        this.index = index;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.fourthList = fourthList;
        this.fifthList = fifthList;
        this.sixthList = sixthList;
        this.seventhList = seventhList;
    }

    @Override
    public final void accept(Object code) {
        // Because the Consumer type is raw, any Object reaches this cast, and a non-String element
        // throws ClassCastException before the call is forwarded.
        PageCatalogGroupInterGenerator._lambda$codeLang$4( this.firstList,  this.index,  this.secondList,  this.thirdList,  this.fourthList,  this.fifthList,  this.sixthList,  this.seventhList, (String)code);
    }
}
