/*
 * Abstract fragment base: subclasses implement init, and the base stores a refresh/load-more
 * callback and an untyped data object, each assigned by its public setter.
 */
package com.welrania.module;

import android.support.v4.app.Fragment;

public abstract  class BaseFragment extends Fragment
{


    public abstract void init();

    public interface BaseCallback{
        void refresh();
        void loadmore(String result);
    }

    protected BaseCallback mCallBack;

    protected Object mData;

    public void setCallBack(BaseCallback callBack){
        mCallBack = callBack;
    }

    public void setData(Object attribute)
    {
            mData = attribute;
    }

}
