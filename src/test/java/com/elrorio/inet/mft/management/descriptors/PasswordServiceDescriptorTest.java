package com.elrorio.inet.mft.management.descriptors;

import static org.junit.Assert.fail;

import org.junit.Test;

/** The domain's password policy, as the clients check a new password against it. */
public class PasswordServiceDescriptorTest {

    private static void check(PasswordServiceDescriptor policy, String password) throws Exception {
        char[] chars = password.toCharArray();
        policy.assertLengthValid(chars);
        policy.assertUppercaseIncluded(chars);
        policy.assertLowercaseIncluded(chars);
        policy.assertNumericIncluded(chars);
        policy.assertNonAlphaNumericIncluded(chars);
        policy.assertNotRepeated(chars, null);
    }

    @Test
    public void passwordMeetingEveryRuleIsAccepted() throws Exception {
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        check(policy, "");
        policy.setMinPasswordLength(new Integer(6));
        policy.setUppercaseRequired(true);
        policy.setLowercaseRequired(true);
        policy.setNumericRequired(true);
        policy.setNonAlphaNumericRequired(true);
        check(policy, "Abc12!");
    }

    @Test
    public void passwordBreakingAnyRuleIsRejected() {
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        policy.setMinPasswordLength(new Integer(6));
        policy.setUppercaseRequired(true);
        policy.setLowercaseRequired(true);
        policy.setNumericRequired(true);
        policy.setNonAlphaNumericRequired(true);
        String[] bad = {"Ab12!", "abc12!", "ABC12!", "Abcde!", "Abc123"};
        for (int i = 0; i < bad.length; i++) {
            try {
                check(policy, bad[i]);
                fail(bad[i]);
            } catch (PasswordServiceDescriptor$BadPasswordException expected) {
            } catch (Exception e) {
                fail(bad[i] + ": " + e);
            }
        }
    }
}
