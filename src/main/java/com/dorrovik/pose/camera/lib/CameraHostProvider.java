/*
 * Supplies the CameraHost that the camera code should use.
 */
package com.dorrovik.pose.camera.lib;

/**
 * 使用该类提供CameraHost的实现
 * 
 */
public interface CameraHostProvider {
  public CameraHost getCameraHost();
}
