/*
 * Holds one RSA key pair, each loaded from a Base64 string (PKCS#8 for the private key, X.509 for
 * the public one). sign uses the private key and encrypt the public one, so the matching load must
 * run first. Results come back as Base64.
 */
package cn.uc.paysdk.common.security;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA keys (Base64 of PKCS#8 / X.509, as PayConfigUtil loads them), SHA1withRSA signing and
 * block-wise RSA encryption; results as Base64.
 */
public class RSASignature {
    private PrivateKey privateKey;
    private PublicKey publicKey;

    public void loadPrivateKey(String key) throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
    }

    public void loadPublicKey(String key) throws Exception {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
    }

    public String sign(String content) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        // Needs loadPrivateKey to have run, because privateKey starts out null.
        signer.initSign(privateKey);
        signer.update(content.getBytes("UTF-8"));
        return Base64.encode(signer.sign());
    }

    public String encrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] data = content.getBytes("UTF-8");
        // PKCS#1 v1.5 padding takes 11 bytes per block, so a 1024-bit key carries 128 - 11 = 117
        // bytes of plain text per block.
        int block = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each block is encrypted on its own and the outputs are joined. For example, 300 bytes
        // with a 1024-bit key split into 117, 117 and 66 bytes and give 3 × 128 = 384 bytes of
        // output.
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return Base64.encode(out.toByteArray());
    }
}
