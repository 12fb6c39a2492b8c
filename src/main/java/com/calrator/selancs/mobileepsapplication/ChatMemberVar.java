package com.calrator.selancs.mobileepsapplication;

/**
 * One row of the local liteChatMember table: memCode, memName, memPhone, memGubun and memFcm of
 * MemberItem.
 */
public class ChatMemberVar extends MemberItem {
}
