package com.duanqu.qupai.effect;

/** Told when the render settings (size, mode, readiness) of the project change. */
public interface OnRenderChangeListener {
    void onRenderChange(RenderEditService service);
}
