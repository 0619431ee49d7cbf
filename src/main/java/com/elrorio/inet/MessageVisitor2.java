package com.elrorio.inet;

public interface MessageVisitor2 {
    void visit(Message msg);

    void visit(ChannelDataMessage msg);

    void visit(ChannelMessage msg);

    void visit(ChannelDataMessage2 msg);

    void visit(ChannelRequestMessage msg);

    void visit(ChannelReplyMessage msg);

    void visit(RecipientChannelMessage msg);

    void visit(ChannelWindowAdjust msg);

    void visit(ChannelControlMessage msg);
   
}
