package szy.utility;

/**
 * 摄像头列表加载回调（由LiveContext持有）
 */
public interface CameraListCallback {
}
