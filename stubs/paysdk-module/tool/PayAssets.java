import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Build step for the pay module stand-in: writes entry.xml (arg 0) M9-encrypted with the client key
 * into the assets folder (arg 1), and pay.png, the key file PayConfigUtil reads (PUB/PRI, each
 * Base64 of encodeM9 of the Base64 key), for a fresh RSA key pair.
 */
public class PayAssets {
    public static void main(String[] args) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        Files.write(Paths.get(args[1], "entry.xml"), SecurityUtil.encryptM9(xml));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String keys = "PUB=" + key(pair.getPublic().getEncoded()) + "\nPRI=" + key(pair.getPrivate().getEncoded()) + "\n";
        Files.write(Paths.get(args[1], "pay.png"), keys.getBytes("UTF-8"));
    }

    private static String key(byte[] encoded) throws Exception {
        return Base64.encode(SecurityUtil.encodeM9(Base64.encode(encoded)).getBytes("UTF-8"));
    }
}
