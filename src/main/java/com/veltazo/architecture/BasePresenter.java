/*
 * Base for presenters that hold a model and a typed view, and wire the three together in initMVP.
 */
package com.veltazo.architecture;

import android.app.Activity;

public abstract class BasePresenter<C extends ViewInterface> implements PresenterInterface{

    ModelInterface mModel;
    C mView;
    Activity activity;

    public BasePresenter(Activity activity){
        this.activity = activity;
    };

    /**
     * Both fields are set before the back-references are handed out, so the model and view each
     * receive a presenter already wired to both.
     */
    public void initMVP(ModelInterface model, ViewInterface view){
        applyModel(model);
        applyView(view);
        mModel.applyPresenter(this);
        mView.applyPresenter(this);
    }


    @Override
    public void applyModel(ModelInterface model) {
        mModel = model;
    }

    @Override
    public void applyView(ViewInterface view) {
        mView = (C) view;
    }


    protected C getView() {
        return mView;
    }

    protected ModelInterface getModel(){
        return mModel;
    }

}
