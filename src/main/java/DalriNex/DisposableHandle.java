/*
 * Wraps a handle through HandleBase and routes both dispose and finalization into one
 * releaseResources hook.
 */
package DalriNex;

public class DisposableHandle extends HandleBase
{
    protected DisposableHandle(final Object handle) {
        super(handle);
    }
    
    @Override
    public void finalize() throws Throwable {
        this.dispose();
        super.finalize();
    }
    
    public void dispose() {
        try {
            // Passes true only on the first call.
            this.releaseResources(!this.disposed);
        }
        finally {
            this.disposed = true;
        }
    }
    
    public void releaseResources(final boolean manual) {
    }
}
