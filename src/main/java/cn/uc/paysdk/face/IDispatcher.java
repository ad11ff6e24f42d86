package cn.uc.paysdk.face;

/**
 * Entry of a pay module, created by DexLoader from entry.xml's entryclass.
 */
public interface IDispatcher {
    Object invoke(Commands cmd, Object... args);
}
