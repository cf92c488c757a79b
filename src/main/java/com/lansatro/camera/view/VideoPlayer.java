package com.lansaTro.camera.view;

/** Type only: PlayLivingActivity declares a field of this type and uses no member. */
public class VideoPlayer {
}
