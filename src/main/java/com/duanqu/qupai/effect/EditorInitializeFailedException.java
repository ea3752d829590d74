package com.duanqu.qupai.effect;

/**
 * Unchecked, so callers need not declare it.
 */
public class EditorInitializeFailedException extends RuntimeException {
    public EditorInitializeFailedException(String error){
        super(error);
    }
}
