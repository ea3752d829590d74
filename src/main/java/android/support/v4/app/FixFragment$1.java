package android.support.v4.app;

/**
 * Declares no fields or methods.
 */
class FixFragment$1
{
}
