package fs

import java.io.File
import java.util.ArrayDeque

/**
 * A sequence that lazily traverses files in a directory and its subdirectories.
 */
class FileWalk(private val start: File) : Sequence<File> {

    /**
     * Fixed to BOTTOM_UP, so createState always builds a BottomUpState and every directory is
     * returned after all of its entries.
     */
    private val direction: WalkDirection = WalkDirection.BOTTOM_UP

    /**
     * Returns an iterator walking through files.
     */
    override fun iterator(): Iterator<File> = WalkIterator()

    private abstract class WalkState
    (val root: File)
    {
        /** Call of this function proceeds to a next element of iteration */
        abstract fun step(): File?
    }


    private abstract class DirectoryState(rootDir: File) : WalkState(rootDir)


    private inner class WalkIterator : AbstractIterator<File>() {
        // Stack of directory states, beginning from the start directory
        val stack = ArrayDeque<WalkState>()

        /**
         * A start that is neither a directory nor a file, such as a missing path, gives an empty
         * sequence.
         */
        init {
            if (start.isDirectory)
                stack.push(createState(start))
            else if (start.isFile)
                stack.push(SingleFileState(start))
            else
                done()
        }

        override fun computeNext() {
            val state = getNextFile()
            if (state != null)
                setNext(state)
            else
                done()
        }

        /**
         * Tail-recursive, so popping finished states and descending into subdirectories runs as a
         * loop and does not grow the call stack with depth.
         */
        private tailrec fun getNextFile(): File? {
            // Take next file from the top of the stack
            val topState = stack.peek() ?: return null
            val nextFile = topState.step()

            // A null step means the top state is finished; it is popped and the walk resumes in
            // the parent state.
            return if (nextFile == null) {
                stack.pop()
                getNextFile()
            } else {
                // The walk depth is bounded only by Int.MAX_VALUE
                if (nextFile == topState.root || !nextFile.isDirectory || stack.size >= Int.MAX_VALUE)
                    nextFile
                else {
                    // A state returns its own root, which is not pushed again. Any other
                    // subdirectory gets a new state, so its entries come before it is returned.
                    stack.push(createState(nextFile))
                    getNextFile()
                }
            }
        }
        
        private inner class TopDownState(rootDir: File) : DirectoryState(rootDir) {

            private var rootVisited = false

            private var children: Array<File>? = null

            private var childIndex = 0

            /**
             * Order is root first, then each child; a failed listing ends the state right after
             * the root.
             */
            override fun step(): File? {

                // Visit a root directory firstly
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }

                // Get an array of children
                val c = children ?:
                        root.listFiles()?.also { children = it } ?:
                        return null

                // Visit each child
                return if (childIndex < c.size)
                    c[childIndex++]
                else
                    null // All children have been visited

            }
        }

        private inner class BottomUpState(rootDir: File) : DirectoryState(rootDir) {

            /** Indicates that the root directory itself has been already visited */
            private var rootVisited = false

            /** Children of the directory */
            private var children: Array<File>? = null

            /** Index of the next child to visit */
            private var childIndex = 0

            /** Used to check if file listing failed on any [File.listFiles] call */
            private var listFailed = false

            /**
             * Order is each child in listFiles() order, then the root, then null. If the listing
             * fails, the directory itself is still returned, with no children.
             */
            override fun step(): File? {

                // Visit all children first
                val fail = listFailed
                val root1 = root

                // listFiles() should be called exactly one time per directory, so value is stored in children array, listFailed flag is used to avoid multiple listFiles() calls
                if (!fail && children == null) {
                    // listFiles() returns null on an I/O error or when root is not a directory;
                    // listFailed stops later steps from calling it again.
                    children = root1.listFiles()
                    if (children == null) listFailed = true
                }
                
                val c1 = children

                if (c1 != null && childIndex < c1.size)
                    return c1[childIndex++]

                // Everything is visited
                if (!rootVisited) {
                    rootVisited = true
                    return root1
                }

                return null
            }
        }

        private inner class SingleFileState(rootFile: File) : WalkState(rootFile) {
            private var visited = false

            /**
             * Returns the file once; every later step returns null.
             */
            override fun step(): File? {
                if (visited) return null
                visited = true
                return root
            }
        }

        private fun createState(file: File): WalkState {
            return when (direction) {
                WalkDirection.BOTTOM_UP -> BottomUpState(file)
                WalkDirection.TOP_DOWN -> TopDownState(file)
            }
        }

    }
}
