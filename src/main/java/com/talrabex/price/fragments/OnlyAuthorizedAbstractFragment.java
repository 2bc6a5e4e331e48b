package com.talrabex.price.fragments;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.rest.HandlerConstants;
import com.talrabex.price.service.AcquireResponceCallback;

/**
 * Base for fragments whose requests need login. A 401 clears the stored token and asks the
 * activity to check it again; once the fragment is detached it is dropped like other errors.
 */
public abstract class OnlyAuthorizedAbstractFragment <T> extends ProgressAbstractFragment implements AcquireResponceCallback<T> {

    protected boolean checkToken;

    @Override
    public void onError(int code, final String message) {
        if (code == HandlerConstants.TOKEN_ERROR && getActivity() != null){
            AportUser.getCurrent(getActivity()).clearToken(getActivity());
            // Marks that runActionAfterRelogin should run in onResume once the token is valid
            // again.
            checkToken=true;
            ((AportMainActivity)getSherlockActivity()).checkToken(true);
        }else{
            // Other errors are shown on the UI thread; they, and a 401, are dropped when the
            // fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkError(message);
                    }
                });
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (AportUser.getCurrent(getActivity()).isTokenValid() && checkToken) {
            runActionAfterRelogin();
            checkToken = false;
        }
    }

    protected abstract void runActionAfterRelogin();
}
