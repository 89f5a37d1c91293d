/*
 * Forwards fingerprint authentication results to a Handler as message codes: 1000 on success, 1001
 * when a finger is not recognised, 1002 on an error and 1003 for help. The last two carry the
 * error or help id in arg1. The message strings are dropped, and with a null handler every
 * callback does nothing.
 */
package com.yy.only.base.activity.fingerprint;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerPrintCallbackApi23 extends FingerprintManagerCompat.AuthenticationCallback
{
    /**
     * Public and reassignable; messages go to whichever handler is set when a callback fires.
     */
    public Handler handler = null;
    
    public FingerPrintCallbackApi23(Handler handler)
    {
        super();
        this.handler = handler;
    }
    
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        if (null != handler)
        {
            handler.obtainMessage(1002, errMsgId, 0).sendToTarget();
        }
    }
    
    @Override
    public void onAuthenticationFailed()
    {
        if (null != handler)
        {
            handler.obtainMessage(1001).sendToTarget();
        }
    }
    
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        if (null != handler)
        {
            handler.obtainMessage(1003, helpMsgId, 0).sendToTarget();
        }
    }
    
    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
    {
        if (null != handler)
        {
            handler.obtainMessage(1000).sendToTarget();
        }
    }
}
