/*
 * Declares a uni-app module type with no methods of its own.
 */
package com.velrotor.album;

import io.dcloud.feature.uniapp.common.UniModule;

public class VelrotorAlbumModule extends UniModule {
}
