package com.welrania.module;

import android.support.v4.app.Fragment;

public abstract  class BaseFragment extends Fragment
{


    public abstract void init();

    public interface BaseCallback{
        void refresh();
        void loadmore(String result);
    }

    protected BaseCallback lBaseCallback;

    protected Object mData;

    public void setCallBack(BaseCallback callBack){
        lBaseCallback = callBack;
    }

    public void setData(Object attribute)
    {
            mData = attribute;
    }

}
