package cn.zalreria.iprotect.plugin;

/**
 * State of a CKeyBoard: info is "UpdateInfo" (extra = length), "OpenInfo" or "CloseInfo".
 */
public interface CKeyBoardStateInterface {
    void receive(String id, String bind_id, String info, int extra);
}
