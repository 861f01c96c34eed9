/*
 * Torch toggle for the first camera that reports a flash unit. The on state lives only in torchOn,
 * so it starts off and does not track torch changes made elsewhere.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.ImageButton;

import com.ssa.lib.Logger;

/**
 * The torch of the first camera that has a flash.
 */
public class FlashController extends ToggleController {

    private boolean torchOn;

    public FlashController(Context context, ImageButton button) {
        super(context, button);
    }

    @Override
    boolean isOn() {
        return torchOn;
    }

    @Override
    void toggle() {
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameras.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing characteristic, which is null, as no flash.
                if (Boolean.TRUE.equals(cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameras.setTorchMode(id, !torchOn);
                    // torchOn flips only after setTorchMode returns without throwing. If no camera
                    // has a flash, nothing changes.
                    torchOn = !torchOn;
                    return;
                }
            }
        } catch (CameraAccessException ex) {
            Logger.logError(ex);
        }
    }
}
