/*
 * Pairs a DeviceSessionRequest with a result that declares no response fields of its own. Info
 * packets and the outgoing payload are both handed to the wrapped request, and process overwrites
 * the permanently cached userId entry with an empty string.
 */
package com.welsavel.session;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

public class DeviceSessionResult extends JsonResult {
    public static final int NUM_FIELDS = 0;
    private static final String[] KEYS = new String[NUM_FIELDS];
    private static final int[] TYPES = new int[NUM_FIELDS];

    private DeviceSessionRequest _req;

    public DeviceSessionResult(DeviceSessionRequest request) {
        super(KEYS, TYPES, new Object[NUM_FIELDS], "");
        _req = request;
        this.addInfoPacket = _req.addInfoPacket;
        this.secure = true;
    }

    @Override
    public void addInfoPacket(JsonInfoPacket infoPacket){
        _req.setRequestInfoPacket(infoPacket);
    }

    @Override
    public byte[] getRequestPayload(){
        return _req.pack();
    }

    @Override
    public void process(){
        Cache.permaPut("userId", "");
    }
}
