/*
 * Keeps the route manager's device maps and published state in step with system audio device
 * callbacks. On additions it stores each known sink and source under its route value and raises
 * the current output and input routes to the highest value seen. On removals it deletes matching
 * entries and recomputes both routes from the highest key still stored. Both paths end by
 * publishing the mapped route state and the input count to the manager's flows.
 */
package audio

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo

class AudioDeviceListener(val manager: AudioRouteManager) : AudioDeviceCallback() {

    override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
        var newOutRoute = manager.currentOutputType
        var newInRoute = manager.currentInputType

        for (device in addedDevices) {
            // SparseIntArray.get returns 0 for a type with no entry, so unmapped devices are
            // skipped on the next line.
            val route = manager.deviceTypeMap.get(device.type)
            if (route == 0) continue
            if (device.isSink) {
                manager.outputDevices.put(route, device)
                // The route only rises: current 3 (wired headphones) plus an added A2DP device (5)
                // gives 5, while an added speaker (1) leaves 3.
                if (route > newOutRoute) newOutRoute = route
            }
            if (device.isSource) {
                val current = manager.inputDevices.get(route)
                // For inputs the device with the lower id is kept per route; a duplicate with a
                // higher id is ignored and does not raise the input route.
                if (current == null || current.id > device.id) {
                    manager.inputDevices.put(route, device)
                    if (route > newInRoute) newInRoute = route
                }
            }
        }
        manager.currentOutputType = newOutRoute
        manager.currentInputType = newInRoute

        val routeType = AudioRouteManager.toRouteType(manager, newOutRoute)
        manager.routeState.value = routeType
        manager.inputDeviceCount.value = manager.inputDevices.size
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
        for (device in removedDevices) {
            val route = manager.deviceTypeMap.get(device.type)
            if (route == 0) continue

            // The id check removes an entry only if it is the same device that was stored, so
            // removing a replaced device leaves its successor in place.
            if (device.isSink && manager.outputDevices[route]?.id == device.id) {
                manager.outputDevices.remove(route)
            }
            if (device.isSource && manager.inputDevices[route]?.id == device.id) {
                manager.inputDevices.remove(route)
            }
        }
        // Routes are rebuilt from what remains by scanning down from 7 to the first stored key.
        // With nothing left, the loop ends at 0, the value for no route, which publishes 0.
        val deviceIds = manager.outputDevices
        var route = 7
        while (route > 0) {
            if (deviceIds.containsKey(route)) break
            route--
        }
        manager.currentOutputType = route
        // The input route is rebuilt by the same downward scan over inputDevices.
        route = 7
        while (route > 0) {
            if (manager.inputDevices.containsKey(route)) break
            route--
        }
        manager.currentInputType = route

        val routeType = AudioRouteManager.toRouteType(manager, manager.currentOutputType)
        manager.routeState.value = routeType
        manager.inputDeviceCount.value = manager.inputDevices.size
    }
}
