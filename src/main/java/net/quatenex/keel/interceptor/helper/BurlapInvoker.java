package net.quatenex.keel.interceptor.helper;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;
import com.caucho.burlap.io.SerializerFactory;
import com.caucho.burlap.server.BurlapSkeleton;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves one Burlap call on a service object: reads the call from the input stream, invokes the
 * public method it names and writes the reply, or a fault if the method throws.
 */
public class BurlapInvoker {
    /**
     * Shared by all instances, so the input and the output use the same type lookup.
     */
    private static final SerializerFactory serializerFactory = new BurlapSerializerFactory();

    private BurlapSkeleton skeleton;

    public BurlapInvoker(Object service) {
        this.skeleton = new BurlapSkeleton(service);
    }

    public void invoke(InputStream is, OutputStream os) throws Throwable {
        BurlapInput in = new BurlapInput(is);
        in.setSerializerFactory(serializerFactory);
        skeleton.invoke(in, new FactoryBurlapOutput(os));
        // Flushed but not closed; closing the stream is left to the caller.
        os.flush();
    }

    /**
     * BurlapOutput has no setter for its serializer factory.
     */
    private static class FactoryBurlapOutput extends BurlapOutput {
        FactoryBurlapOutput(OutputStream os) {
            super(os);
            // Sets the protected field directly, since there is no setter for it.
            this.serializerFactory = BurlapInvoker.serializerFactory;
        }
    }
}
