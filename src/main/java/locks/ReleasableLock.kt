package locks

import java.util.concurrent.Semaphore

/** A binary lock that another thread may release. */
class ReleasableLock : Semaphore(1)
