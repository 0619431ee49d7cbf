/*
 * A three-step wizard for creating a key pair. The steps, added in order, are key parameters,
 * certificate options and export destinations. The accessors read the step panels: the first gives
 * the entered name, algorithm and key size; the second is wrapped in a
 * SelfSignedCertificateGenerator; the third gives file paths and builds exporters. The title shows
 * the current step and the total through a StringResource format.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificateGenerator;
import com.elrorio.inet.mft.management.client.gui.certificates.SelfSignedCertificateGenerator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.resources.StringResource;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A wizard for a key pair generation.
  */
final class KeyPairWizard extends AbstractWizard
{
    public KeyPairWizard(EventContext context)
    {
        // Starts with a null first argument and an empty title; the real title is set once all
        // steps exist.
        super(null, "", context);
        // The first panel gets the constructor's context, and later panels use the inherited
        // context field that super has set.
        firstStep = new KeyParametersPanel(context);
        addStep(firstStep);
        secondStep = new CertificateOptionsPanel(this.context);
        addStep(secondStep);
        thirdStep = new KeyExportPanel(this.context);
        addStep(thirdStep);
        // Runs after all three addStep calls, so steps.size() is 3; on the first step the format
        // receives 1 and 3.
        setTitle(getTitle());
    }

    public String getTitle()
    {
        // currentItem is zero-based, so one is added to show step numbers from 1.
        Object[] args = new Object[]{
                new Integer(currentItem + 1), new Integer(steps.size())
        };
        // The format key is resolved against the context's resources each time the title is
        // requested.
        return new StringResource(context, titleFormat).toString(args);
    }

    public String getFirstStepValue()
    {
        // Returns the name typed into the key parameters step.
        return firstStep.getEnteredName();
    }

    public String getFirstStepLabel()
    {
        // Returns the algorithm chosen in the key parameters step.
        return firstStep.getAlgorithm();
    }

    public int getFirstStepIndex()
    {
        // Returns the key size chosen in the key parameters step.
        return firstStep.getKeySize();
    }

    public CertificateGenerator getSecondStepBinding()
    {
        // Builds a new generator on every call, wrapping the live certificate options panel.
        return new SelfSignedCertificateGenerator(secondStep);
    }

    public String getThirdStepValue()
    {
        // Returns the key file path from the export step.
        return thirdStep.getKeyFilePath();
    }

    public KeyPairExporter exporterForCertificates(Certificate[] certificates)
    {
        // Delegates to the export step to build an exporter for the given certificate chain.
        return thirdStep.createKeyPairExporter(certificates);
    }

    public String getThirdStepLabel()
    {
        // Returns the certificate path from the export step.
        return thirdStep.getCertificatePath();
    }

    public CertificateExporter getCertificateExporter()
    {
        return thirdStep.createCertificateExporter();
    }

    public String getThirdStepPath()
    {
        // Returns the public key path from the export step.
        return thirdStep.getPublicKeyPath();
    }

    public PublicKeyExporter publicKeyExporterFor(PrivateKey key)
    {
        // Pairs the private key with the name entered in the first step when asking the export
        // step for a public key exporter.
        return thirdStep.createPublicKeyExporter(getFirstStepValue(), key);
    }

    private final CertificateOptionsPanel secondStep;
    private final KeyParametersPanel firstStep;
    private final KeyExportPanel thirdStep;
    private static final String titleFormat = decodeXor(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 73;
                    break;
                }
                case 1: {
                    key = 18;
                    break;
                }
                case 2: {
                    key = 124;
                    break;
                }
                case 3: {
                    key = 93;
                    break;
                }
                default: {
                    key = 10;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
