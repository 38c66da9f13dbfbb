/*
 * Sets the inherited list's "Type" argument to News.EType.论著 in its constructor, so no newInstance
 * call is needed.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;

import com.dordevik.model.News;

/**
 * Paged list of the law office's articles (News.EType 论著).
 */
public class LawOfficeArticleFragment extends LawOfficeNewsFragment {

    public LawOfficeArticleFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", News.EType.论著);
        setArguments(bundle);
    }
}
