package com.elrorio.inet;

public class ReasonError extends WrappedIOException {
    private final long reasonCode;

    public ReasonError(final ChannelOpenFailure channelOpenFailure) {
        super(channelOpenFailure.getAdditionalInfo());
        this.reasonCode = channelOpenFailure.getReasonCode();
    }

    public long getReasonCode() {
        return this.reasonCode;
    }
}
